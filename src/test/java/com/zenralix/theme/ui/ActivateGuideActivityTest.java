package com.zenralix.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.strek.wp.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;

import app.ads.PreferenceManager;

/**
 * The activation guide: its cards' spacing and its two actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateGuideActivityTest {

    @Test
    public void cardsAreSpacedAndBackFinishes() {
        ActivateGuideActivity activity = Robolectric.setupActivity(ActivateGuideActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_recycler);
        int space = activity.getResources().getDimensionPixelSize(R.dimen.guide_item_space);
        // Both gaps are checked, so every pair of cards is spaced, not only the first two. At
        // least three cards must be laid out.
        assertEquals(space, list.getChildAt(1).getTop() - list.getChildAt(0).getBottom());
        assertEquals(space, list.getChildAt(2).getTop() - list.getChildAt(1).getBottom());

        activity.findViewById(R.id.iv_arrow_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getItOpensHostStoreShowsGuideWindowAndMarksHostOpened() {
        ActivateGuideActivity activity = Robolectric.setupActivity(ActivateGuideActivity.class);
        activity.findViewById(R.id.btn_get_it).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the package id at the end of the url is checked, so the store url's prefix may
        // change.
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=com.zenralix.parallel.intl"));
        assertNotNull(guideWindowView());
        // The click records the host as opened under the same key that DialogActivityTest reads.
        assertTrue(PreferenceManager.getInstance().getStringSet("installed_open_app")
                .contains("com.zenralix.parallel.intl"));
        assertTrue(activity.isFinishing());
    }

    /** The root view of the shown GuideWindow, or null when none is shown. */
    static View guideWindowView() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // The GuideWindow is picked out by its content_layout child, because the window manager
        // may hold other views. The first match wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.content_layout) != null) {
                return view;
            }
        }
        return null;
    }
}
