package com.zenralix.theme.ui.base;

import android.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the screens that carry their own toolbar in their layout.
 */
public class LBEActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar the action bar. The layouts draw their own back arrow and title
     * inside the toolbar, so the bar's own title is hidden.
     */
    protected void setupToolbar(Toolbar toolbar) {
        // This must run before the action bar is read, or there is no bar yet to configure.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
