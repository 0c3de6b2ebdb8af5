package app.ads;

import android.content.Context;

/**
 * A loader that needs a context. It keeps the application context, so a load that outlives its
 * activity does not keep that activity alive.
 */
public abstract class ContextLoader extends BaseLoader {
    protected final Context context;

    public ContextLoader(Context context) {
        // context must not be null; getApplicationContext is called on it at once.
        this.context = context.getApplicationContext();
    }
}
