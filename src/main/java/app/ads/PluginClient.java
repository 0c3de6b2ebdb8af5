/*
 * Holds the app's content resolver and a Bundle that carries TokenHolder.token under
 * "extra_token". The token is read once, at construction.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public final class PluginClient {
    private Bundle extras = new Bundle();
    private ContentResolver resolver;

    public PluginClient(Context context) {
        this.resolver = context.getContentResolver();
        this.extras.putString("extra_token", TokenHolder.token);
    }
}
