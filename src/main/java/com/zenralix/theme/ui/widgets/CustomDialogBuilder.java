package com.zenralix.theme.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.ads.SimpleDialog;

import com.strek.wp.theme.R;

/**
 * Builds a SimpleDialog around a content view that carries its own title text (id alertTitle),
 * buttons and message.
 */
public final class CustomDialogBuilder {
    private final Context context;
    private View contentView;
    private CharSequence title;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public CustomDialogBuilder setView(View view) {
        this.contentView = view;
        return this;
    }

    public CustomDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Writes the title into the content view's title text. An empty title hides that text, so the
     * content starts at the top.
     */
    public CustomDialogBuilder apply() {
        // setView must have been called first; the content view must contain a TextView with id
        // alertTitle.
        TextView titleView = contentView.findViewById(R.id.alertTitle);
        titleView.setText(title);
        // Both null and "" count as empty here.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * A new dialog showing the content view; call apply first so the title is in place.
     */
    public SimpleDialog create() {
        // Each call builds a new dialog around the same content view.
        return new SimpleDialog(context, contentView);
    }
}
