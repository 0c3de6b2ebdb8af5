package com.zenralix.theme.ui.tour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.strek.wp.theme.R;
import com.zenralix.theme.ui.widgets.GradientBackgroundLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import app.ads.EventTracker;
import app.ads.EventTrackerTest;
import app.ads.FirstTourFragment;
import app.ads.PreferenceManager;
import app.ads.SecondTourFragment;
import standin.StandInServer;

/**
 * The guide tour: its animated screens in turn, the replay after the last one, the single-screen
 * mode and the start button.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGuideTourActivityTest {

    /** Moves the clock in animation-sized steps until the condition holds, for at most 10 s. */
    private static boolean stepUntil(BooleanSupplier condition) {
        // At most 100 steps of 100 ms. The last check is returned so callers can assert it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private static Fragment screen(NewGuideTourActivity activity) {
        // The fragment now in fmt_layout, which is the screen on show.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fmt_layout);
    }

    @Test
    public void screensPlayInTurnThenReplayStartsOver() {
        final NewGuideTourActivity activity = Robolectric.setupActivity(NewGuideTourActivity.class);
        final GradientBackgroundLayout background = activity.findViewById(R.id.root_layout);
        final TextView description = activity.findViewById(R.id.tv_tour_description);
        final View replay = activity.findViewById(R.id.tv_replay);
        // The second screen's colours, read up front to compare once the tour moves there.
        final int[] secondColors = background.getColorById(
                new int[] {R.color.tour_coc_bg_start_color, R.color.tour_coc_bg_end_color});

        // Each wait is asserted, so a timeout fails at its own step and not at a later one.
        assertTrue(stepUntil(() -> screen(activity) instanceof FirstTourFragment));
        assertArrayEquals(background.getColorById(new int[] {R.color.tour_whatsapp_bg_start_color,
                R.color.tour_whatsapp_bg_end_color}), background.getCurrentColors());
        // Waits for the fade-in to end, so the text read is the one fully shown.
        assertTrue(stepUntil(() -> description.getAlpha() == 1f));
        assertTrue(description.getText().toString().startsWith(activity.getString(R.string.guide_tour_title1)));
        assertEquals(View.GONE, replay.getVisibility());

        // The first screen's animation ends and moves the tour on: picture, colours and text.
        assertTrue(stepUntil(() -> screen(activity) instanceof SecondTourFragment));
        assertTrue(stepUntil(() -> description.getText().toString()
                .startsWith(activity.getString(R.string.guide_tour_title3)) && description.getTranslationX() == 0));
        assertArrayEquals(secondColors, background.getCurrentColors());

        // After the last screen the replay button appears and plays the tour from the start.
        assertTrue(stepUntil(() -> replay.isShown() && replay.getAlpha() == 1f && replay.hasOnClickListeners()));
        assertTrue(screen(activity) instanceof SecondTourFragment);
        replay.performClick();
        // Replay goes back to the first screen at once, without moving the clock.
        assertTrue(screen(activity) instanceof FirstTourFragment);
        assertTrue(stepUntil(() -> description.getText().toString()
                .startsWith(activity.getString(R.string.guide_tour_title1))));
    }

    @Test
    public void singleDisplayPlaysOnlyItsScreenThenOffersReplay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGuideTourActivity.class)
                .putExtra("EXTRA_SINGLE_DISPLAY", true).putExtra("EXTRA_FIRST_PLAY_INDEX", 1);
        final NewGuideTourActivity activity =
                Robolectric.buildActivity(NewGuideTourActivity.class, intent).setup().get();
        final View replay = activity.findViewById(R.id.tv_replay);
        // In single display the start button reads update instead of get it now.
        assertEquals(activity.getString(R.string.update),
                ((TextView) activity.findViewById(R.id.btn_start)).getText().toString());

        assertTrue(stepUntil(() -> screen(activity) instanceof SecondTourFragment));
        assertTrue(stepUntil(() -> replay.isShown()));
        // Once replay shows, the single display has not moved on to another screen.
        assertTrue(screen(activity) instanceof SecondTourFragment);
    }

    @Test
    public void startButtonOpensHostStoreAndRecordsIt() throws Exception {
        // The click is sent to the analytics server, so it must be running.
        StandInServer.start();
        // Closes a session an earlier test left open: the tour's own resume must open one.
        EventTracker.endSession();
        // Empty, so the contains check below can only pass through this click.
        PreferenceManager.getInstance().putStringSet("installed_open_app", new HashSet<String>());
        NewGuideTourActivity activity = Robolectric.setupActivity(NewGuideTourActivity.class);
        TextView start = activity.findViewById(R.id.btn_start);
        assertEquals(activity.getString(R.string.get_it_now), start.getText().toString());

        // Matching only events at or after t0 ignores clicks left by earlier tests.
        long t0 = System.currentTimeMillis();
        start.performClick();
        // The click reaches the analytics server while the tour is still in front.
        EventTrackerTest.await("event_click_download_parallel", e -> e.getLongValue("timestamp") >= t0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .endsWith("id=com.zenralix.parallel.intl"));
        assertTrue(PreferenceManager.getInstance().getStringSet("installed_open_app")
                .contains("com.zenralix.parallel.intl"));
        assertTrue(activity.isFinishing());
    }
}
