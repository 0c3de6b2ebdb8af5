package app.ads;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

/**
 * The encrypted JSON request for one PS server offer. The last argument is the Volley priority by
 * ordinal (0 low, 1 normal, 2 high, 3 immediate).
 */
public final class PsSeverRequest extends EncryptedJsonRequest {
    private final Priority priority;

    public PsSeverRequest(String url, String requestBody, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener, byte priority) {
        super(url, requestBody, listener, errorListener);
        this.priority = Priority.values()[priority];
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
