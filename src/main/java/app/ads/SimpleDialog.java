package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog that shows one content view. The content view carries its own title, so the window's
 * title bar is removed.
 */
public final class SimpleDialog extends Dialog {

    public SimpleDialog(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }
}
