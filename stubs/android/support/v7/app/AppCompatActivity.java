/*
 * Stands in for the Android support library v7 (appcompat-v7), which is not available to this
 * build: android.support.v7.app.AppCompatActivity, reduced to what the app's screens call.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Activity base of the app's screens. It is a support-v4 FragmentActivity, so fragments are
 * managed through getSupportFragmentManager.
 */
public class AppCompatActivity extends FragmentActivity {

    /**
     * Makes the toolbar this activity's action bar. As with appcompat, the activity's theme must
     * not supply a window action bar of its own.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Sets the platform action bar, unlike appcompat.
        setActionBar(toolbar);
    }
}
