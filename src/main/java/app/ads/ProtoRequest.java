/*
 * Base Volley POST request whose body and reply are protocol buffer messages. getBody serializes
 * the request message, and parseNetworkResponse hands the raw bytes to the subclass's parseMessage
 * while keeping the cache headers. deliverResponse passes the parsed message to the listener.
 * onFinish drops the listener, so nothing is delivered after the request ends.
 */
package app.ads;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

public abstract class ProtoRequest<REQ extends ProtoMessage, RSP extends ProtoMessage> extends Request {

    /**
     * Resolves to "application/protobuf; charset=utf-8".
     */
    private static final String contentType = String.format("application/protobuf; charset=%s", "utf-8");
    private Response.Listener<RSP> listener;
    private REQ requestMessage;

    public ProtoRequest(String targetUrl, REQ requestMessage, Response.Listener<RSP> listener, Response.ErrorListener errorListener) {
        super(Method.POST, targetUrl, errorListener);
        this.listener = listener;
        this.requestMessage = requestMessage;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        this.listener = null;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    protected Response<RSP> parseNetworkResponse(NetworkResponse response) {
        try {
            RSP message = this.parseMessage(response.data);
            return Response.success(message, HttpHeaderParser.parseCacheHeaders(response));
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    public abstract RSP parseMessage(byte[] respBody) throws InvalidProtocolBufferNanoException;

    @Override
    public byte[] getBody() {
        return serialize(this.requestMessage);
    }

    public byte[] serialize(REQ requestMessage) {
        return ProtoMessage.toByteArray(requestMessage);
    }

    @Override
    protected void deliverResponse(Object response) {
        RSP responseBody = (RSP) response;
        // The listener is null after onFinish, so a late delivery is dropped instead of reaching a
        // released listener.
        if (this.listener != null) {
            this.listener.onResponse(responseBody);
        }
    }

}
