/*
 * Volley JSON request that runs the body through PayloadCodec.encode before sending and the reply
 * through PayloadCodec.decode before parsing it as JSON with fastjson. Both the cache key and the
 * cache lifetime come from the URL and the server's headers, not from the body.
 */
package app.ads;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 加解密的json请求
 */
public class EncryptedJsonRequest extends JsonRequest<JSONObject> {

    public EncryptedJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    /**
     * Cached under the plain URL, the key that NetworkUtils and PolicyInvalidateTask look up.
     */
    @Override
    public String getCacheKey() {
        // Requests to the same URL with different bodies share one cache entry.
        return getUrl();
    }

    @Override public byte[] getBody() {
        byte[] body = new byte[0];
        try {
            // If encoding throws an IOException, the empty array above is sent instead.
            body = PayloadCodec.encode(super.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;

        try {
            String jsonString = new String(PayloadCodec.decode(response.data),
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry follows the reply's Cache-Control and Expires headers and may be
            // null when the server forbids caching.
            result = Response.success(JSON.parseObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
