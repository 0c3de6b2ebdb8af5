/*
 * Stands in for the Android support library v7 (appcompat-v7), which is not available to this
 * build: android.support.v7.widget.Toolbar, backed by the platform toolbar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform android.widget.Toolbar under the support library's name, so layouts and code that
 * name the support class get a working toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * Unlike here, the real class extends ViewGroup.
     */
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
