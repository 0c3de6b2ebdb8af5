package com.zenralix.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.strek.wp.theme.R;
import com.zenralix.theme.ui.ActivateGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts: the manifest's Application is created and a first screen opens with its resources.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndGuideScreenOpens() {
        // The manifest's Application must be APP, and APP.getInstance must return that same
        // instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof APP);
        assertEquals(RuntimeEnvironment.getApplication(), APP.getInstance());

        ActivateGuideActivity activity = Robolectric.setupActivity(ActivateGuideActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_recycler);
        // The guide list must lay out all three of its items.
        assertEquals(3, list.getChildCount());
        TextView button = activity.findViewById(R.id.btn_get_it);
        // The button's text must come through from resources, not empty.
        assertTrue(button.getText().length() > 0);
    }
}
