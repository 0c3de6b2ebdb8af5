/*
 * Hosts one of four dialogs, chosen by an integer extra that start() puts on the launching intent.
 * Two support-app prompts share showDialog and differ only in title; the other two are a rating
 * prompt with a looping finger animation and a guide prompt for installing a companion package.
 * Every button path calls finish() next to closing its dialog, so the activity lives only as long
 * as its dialog, and a missing or unknown type finishes at once. Only the rating dialog uses
 * keyListener, because it is not cancelable.
 */
package com.zenralix.theme.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.EventTracker;
import app.ads.AppInfoUtils;
import app.ads.GuideWindow;
import app.ads.PackageUtils;
import app.ads.PreferenceManager;
import app.ads.SimpleDialog;
import app.ads.UiHelper;

import android.animation.AnimatorListenerAdapter;
import com.zenralix.theme.ui.widgets.CustomDialogBuilder;
import com.strek.wp.theme.R;

public class DialogActivity extends AppCompatActivity {
    private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";

    public static void start(Activity activity, int dialogType) {
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, dialogType);
        activity.startActivity(intent);
        // Replaces the default transition with a fade; it is called right after startActivity so
        // that it applies to this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // -1 is the default when the extra is absent, and it lands in the finish branch. Types 0
        // and 1 format their title with the support app's name.
        int dialogType = intent.getIntExtra(EXTRA_DIALOG_TYPE, -1);
        switch (dialogType) {
            case 0:
                showDialog(getString(R.string.ask_install_support_app_tips, getString(R.string.support_app_name)));
                break;
            case 1:
                showDialog(getString(R.string.support_app_upgrade_tips, getString(R.string.support_app_name)));
                break;
            case 2:
                showFiveStarDialog(this);
                break;
            case 3:
                showParallelGuideDialog(this);
                break;
            default:
                finish();
                break;
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back dismisses the dialog, closes the activity and is consumed by returning true;
            // other keys fall through. The listener sees both the press and the release of back,
            // and the press alone already closes everything.
            if (keyCode == KeyEvent.KEYCODE_BACK){
                dialog.dismiss();
                finish();
                return true;
            } else {
                return false;
            }
        }
    };

    private void showFiveStarDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.five_star_layout, null);
        final ImageView fiveStarBg = layout.findViewById(R.id.five_star_bg);
        ImageView fiveStarFinger = layout.findViewById(R.id.five_star_finger);
        // Because the dialog is not cancelable, neither an outside touch nor back closes it by
        // default; keyListener handles back and also finishes the activity.
        final Dialog dialog = builder.setView(layout).setCancelable(false).setOnKeyListener(keyListener).create();

        Button fiveStarBtn = layout.findViewById(R.id.rating_five_star);
        fiveStarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackDeviceInfo("event_rating_to_rating");
                UiHelper.openMarketDetails(DialogActivity.this, getPackageName(), null);
                dialog.cancel();
                finish();
            }
        });

        layout.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackDeviceInfo("event_rating_no_rating");
                dialog.cancel();
                finish();
            }
        });
        dialog.show();

        // The flag is written as soon as the dialog appears, whether or not the user rates, and
        // the request event is logged with it.
        PreferenceManager.getInstance().putBoolean("has_show_rating", true);
        EventTracker.trackDeviceInfo("event_rating_request_rating");

        // Both dimensions are negated, so the finger moves left and up from where it is laid out.
        // For example, 40 and 20 pixels give a target offset of (-40, -20).
        int fingerMoveDistance = - getResources().getDimensionPixelOffset(R.dimen.five_star_distance);
        int fingerTopMargin = - getResources().getDimensionPixelOffset(R.dimen.five_star_finger_top);

        AnimatorSet animatorSet = new AnimatorSet();

        Keyframe movePropertyKeyXFrame1 = Keyframe.ofFloat(0, 0);
        Keyframe movePropertyKeyXFrame2 = Keyframe.ofFloat(1, fingerMoveDistance);
        Keyframe movePropertyKeyYFrame1 = Keyframe.ofFloat(0, 0);
        Keyframe movePropertyKeyYFrame2 = Keyframe.ofFloat(1, fingerTopMargin);

        // Step one, 800 ms: slides the finger from its rest spot to that target offset.
        ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(fiveStarFinger,
                PropertyValuesHolder.ofKeyframe("translationX", movePropertyKeyXFrame1, movePropertyKeyXFrame2),
                PropertyValuesHolder.ofKeyframe("translationY", movePropertyKeyYFrame1, movePropertyKeyYFrame2));
        moveAnimator.setDuration(800);

        // Step two, 500 ms: a tap gesture that shrinks the finger to 0.8 at the midpoint and
        // returns it to full size.
        Keyframe scalePropertyFrame1 = Keyframe.ofFloat(0, 1);
        Keyframe scalePropertyFrame2 = Keyframe.ofFloat(0.5f, 0.8f);
        Keyframe scalePropertyFrame3 = Keyframe.ofFloat(1, 1);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(fiveStarFinger,
                PropertyValuesHolder.ofKeyframe("scaleX", scalePropertyFrame1, scalePropertyFrame2, scalePropertyFrame3),
                PropertyValuesHolder.ofKeyframe("scaleY", scalePropertyFrame1, scalePropertyFrame2, scalePropertyFrame3));
        scaleAnimator.setDuration(500);

        Keyframe alphaPropertyFrame1 = Keyframe.ofFloat(0, 1);
        Keyframe alphaPropertyFrame2 = Keyframe.ofFloat(0.4f, 0);
        Keyframe alphaPropertyFrame3 = Keyframe.ofFloat(0.6f, 0);
        Keyframe alphaPropertyFrame4 = Keyframe.ofFloat(1, 1);
        // Step three, 1500 ms: the finger holds the target while fading out by fraction 0.4, jumps
        // back to rest between 0.4 and 0.6 while alpha is 0, then fades back in at rest.
        Keyframe animationXPropertyFrame1 = Keyframe.ofFloat(0, fingerMoveDistance);
        Keyframe animationXPropertyFrame2 = Keyframe.ofFloat(0.4f, fingerMoveDistance);
        Keyframe animationXPropertyFrame3 = Keyframe.ofFloat(0.6f, 0);
        Keyframe animationXPropertyFrame4 = Keyframe.ofFloat(1, 0);
        Keyframe animationYPropertyFrame1 = Keyframe.ofFloat(0, fingerTopMargin);
        Keyframe animationYPropertyFrame2 = Keyframe.ofFloat(0.4f, fingerTopMargin);
        Keyframe animationYPropertyFrame3 = Keyframe.ofFloat(0.6f, 0);
        Keyframe animationYPropertyFrame4 = Keyframe.ofFloat(1, 0);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fiveStarFinger,
                PropertyValuesHolder.ofKeyframe("translationX", animationXPropertyFrame1, animationXPropertyFrame2, animationXPropertyFrame3, animationXPropertyFrame4),
                PropertyValuesHolder.ofKeyframe("translationY", animationYPropertyFrame1, animationYPropertyFrame2, animationYPropertyFrame3, animationYPropertyFrame4),
                PropertyValuesHolder.ofKeyframe("alpha", alphaPropertyFrame1, alphaPropertyFrame2, alphaPropertyFrame3, alphaPropertyFrame4));
        animator.setDuration(1500);

        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The stars switch to their pressed image when the tap begins; the set's end
                // listener switches them back, so each loop shows one press.
                fiveStarBg.setBackgroundResource(R.drawable.five_star_pressed);
            }
        });
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // restart the set so the finger hint loops, until the screen closes
                if (!isFinishing() && !isDestroyed()) {
                    animation.start();
                }
                // This reset runs after the restart call, yet it holds through the next slide,
                // because the pressed image only returns when scaleAnimator starts again.
                fiveStarBg.setBackgroundResource(R.drawable.five_star_normal);
            }
        });
        // An AnimatorSet hands this interpolator to each child, so all three steps decelerate and
        // their keyframe fractions apply to eased time.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(moveAnimator);
        // The three animators run one after another, about 2.8 seconds per loop at their set
        // durations.
        animatorSet.play(scaleAnimator).after(moveAnimator);
        animatorSet.play(animator).after(scaleAnimator);
        animatorSet.start();
    }

    private void showDialog(String title) {
        View contentView = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
        Button negativeButton = contentView.findViewById(R.id.btn_negative);
        Button positiveButton = contentView.findViewById(R.id.btn_positive);

        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        // apply() runs before create(). The button texts and listeners are then set on
        // contentView, the same view that was passed to setView.
        builder.setView(contentView).setTitle(title).apply();
        final SimpleDialog dialog = builder.create();

        negativeButton.setText(R.string.later);
        positiveButton.setText(R.string.get_it_now);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens market details for the package named in a string resource, not this app's
                // own package as in the rating dialog.
                UiHelper.openMarketDetails(DialogActivity.this, getString(R.string.theme_support_package_name), null);
                EventTracker.trackEventType("event_click_download_support_app");
                finish();
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showParallelGuideDialog(final Activity context) {
        String title = context.getString(R.string.parallel_required);
        View root = context.getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
        Button positiveButton = root.findViewById(R.id.btn_positive);
        Button negativeButton = root.findViewById(R.id.btn_negative);
        ImageView imageView = root.findViewById(R.id.alertBanner);
        TextView messageView = root.findViewById(R.id.alertMessage);
        // The banner and message are filled in and made visible here; showDialog leaves them as
        // the shared layout defines them.
        imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guide_to_install));
        messageView.setText(context.getString(R.string.parallel_required_desc));
        messageView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        CustomDialogBuilder builder = new CustomDialogBuilder(context);
        builder.setView(root).setTitle(title).apply();
        final SimpleDialog dialog = builder.create();
        negativeButton.setText(R.string.later);
        positiveButton.setText(R.string.get_it_now);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the tracking string. The default install track is kept unless the app's
                // own package is one of two fixed names and the version code is below 50. For
                // example, version code 49 with the first name selects the first alternative and
                // with the second name (compared ignoring case) the second; version code 50 keeps
                // the default for both.
                String track = context.getString(R.string.appsflyer_track_parallel_install);
                boolean isFacebookPP = TextUtils.equals(context.getPackageName(), "com.black.fabk.theme");
                int versionCode = AppInfoUtils.getVersionCode(context);
                boolean isFacebookFlavor = versionCode < 50 && "com.fskull.fabk.theme".equalsIgnoreCase(context.getPackageName());
                if (isFacebookPP && versionCode < 50) {
                    track = context.getString(R.string.appsflyer_track_fbblackngp);
                } else if (isFacebookFlavor) {
                    track = context.getString(R.string.facebook_activate_button_apps_flyer_track_parallel);
                }
                UiHelper.openParallelMarket(context, track);
                // Same steps as the download button in ActivateGuideActivity, plus logging the
                // acceptance with true; the Later button logs false.
                GuideWindow.create(context.getApplicationContext()).show();
                EventTracker.trackParallelDialog(true);
                PackageUtils.markAppOpened("com.zenralix.parallel.intl");
                // context is this activity, passed in from onCreate, so context.finish() closes
                // the host just as finish() does in the other dialogs.
                context.finish();
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackParallelDialog(false);
                context.finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
