package com.zenralix.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.strek.wp.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;

import app.ads.PreferenceManager;

/**
 * DialogActivity opened from its intent with each dialog type.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static DialogActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("extra_dialog_type", type);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    private static String storeUrl(DialogActivity activity) {
        // Throws NullPointerException when nothing was started, which fails the test.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void supportAppDialogsAskToInstallOrUpgradeAndOpenItsStorePage() {
        // Type 0's button is not pressed here; type 1 covers the shared store action.
        open(0);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertTrue(title.getText().toString().startsWith("This theme needs the theme support of Parallel App"));

        DialogActivity activity = open(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        title = dialog.findViewById(R.id.alertTitle);
        assertTrue(title.getText().toString().startsWith("This theme needs a newer theme support of Parallel App"));
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(storeUrl(activity).endsWith("id=com.zenralix.parallel.intl.themesupport"));
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingDialogAnimatesFingerStoresFlagAndRatesThisApp() {
        // The finger hint loops while the screen is open: frames must only come as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Reset first, so the true read below can only come from this opening.
        PreferenceManager.getInstance().putBoolean("has_show_rating", false);
        DialogActivity activity = open(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(PreferenceManager.getInstance().getBoolean("has_show_rating"));

        View finger = dialog.findViewById(R.id.five_star_finger);
        // Nine 100 ms steps, 900 ms in all. Only the direction and at least half the distance are
        // checked, not an end position.
        for (int i = 0; i < 9; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The finger slides left and up by the dimensions' lengths towards the stars.
        float distance = activity.getResources().getDimension(R.dimen.five_star_distance);
        assertTrue(finger.getTranslationX() < -distance / 2 && finger.getTranslationY() < 0);

        dialog.findViewById(R.id.rating_five_star).performClick();
        assertTrue(storeUrl(activity).endsWith("id=" + activity.getPackageName()));
        assertTrue(activity.isFinishing());
        // The hint stops at the end of its round once the screen is closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After those 3 s the round is over. For 3 s more the finger must stay at rest, so the
        // loop has not started again.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(0f, finger.getTranslationX(), 0f);
        }
    }

    @Test
    public void hostAppDialogShowsBannerAndOpensHostStore() {
        // Starts from an empty set, so the contains check below can only pass through this click.
        PreferenceManager.getInstance().putStringSet("installed_open_app", new HashSet<String>());
        DialogActivity activity = open(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View banner = dialog.findViewById(R.id.alertBanner);
        TextView message = dialog.findViewById(R.id.alertMessage);
        // A height above 0 shows the banner was laid out at a real size, not only marked visible.
        assertTrue(banner.isShown() && banner.getBackground() != null && banner.getHeight() > 0);
        assertEquals(activity.getString(R.string.parallel_required_desc), message.getText().toString());
        assertTrue(message.isShown());
        assertNull(ActivateGuideActivityTest.guideWindowView());

        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(storeUrl(activity).endsWith("id=com.zenralix.parallel.intl"));
        assertTrue(PreferenceManager.getInstance().getStringSet("installed_open_app")
                .contains("com.zenralix.parallel.intl"));
        assertNotNull(ActivateGuideActivityTest.guideWindowView());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownTypeFinishesWithoutDialog() {
        // 9 lies outside the types 0 to 3 used above.
        assertTrue(open(9).isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
