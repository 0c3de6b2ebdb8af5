/*
 * JSON request that keeps EncryptedJsonRequest's encoded body and URL-only cache key. It decodes
 * the reply with PayloadCodec, reads it in the charset from the headers and parses it with
 * fastjson. Cache lifetime comes from the HTTP headers.
 */
package app.ads;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public final class CachedJsonRequest extends EncryptedJsonRequest {

    public CachedJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    /**
     * Charset, decode and JSON failures all become a ParseError instead of propagating.
     */
    @Override protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;

        try {
            String jsonString = new String(PayloadCodec.decode(response.data),
                    HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(JSON.parseObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    /**
     * final keeps subclasses on the parent's URL-only key.
     */
    @Override
    public final String getCacheKey() {
        return super.getCacheKey();
    }
}
