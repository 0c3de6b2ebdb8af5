/*
 * Plays a guided tour of animated fragments, one after another, inside a frame container, and
 * changes a gradient background and a two-part description with each step. When the sequence ends
 * it shows a replay button and a looping bounce on the start button. onCreate reads the intent
 * extras and sizes the layout once topSpace has been laid out, then shows the fragment for
 * currentIndex. onFinished, the AnimatedFragment.AnimationCallback hook, moves currentIndex
 * forward until createFragment returns null. A click on the start button records a package name in
 * a preference set, logs an event and finishes the activity, while a click on replay restarts from
 * firstPlayIndex.
 */
package com.zenralix.theme.ui.tour;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import android.animation.AnimatorListenerAdapter;
import com.zenralix.theme.ui.widgets.GradientBackgroundLayout;
import com.zenralix.theme.ui.widgets.ReboundInterpolator;
import com.strek.wp.theme.R;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AnimatedFragment;
import app.ads.AppInfoUtils;
import app.ads.EaseInterpolator;
import app.ads.EventTracker;
import app.ads.FirstTourFragment;
import app.ads.GlobalLayoutListener;
import app.ads.PreferenceManager;
import app.ads.ScaledDrawable;
import app.ads.SecondTourFragment;
import app.ads.UiHelper;

public class NewGuideTourActivity extends AppCompatActivity implements View.OnClickListener, AnimatedFragment.AnimationCallback {
    /**
     * 单屏展示。
     */
    private static final String EXTRA_SINGLE_DISPLAY = "EXTRA_SINGLE_DISPLAY";
    /**
     * 单屏展示时：起始位置。
     */
    private static final String EXTRA_FIRST_PLAY_INDEX = "EXTRA_FIRST_PLAY_INDEX";
    /**
     * Key under which createFragment passes topHeight into each fragment's argument Bundle.
     */
    private static final String EXTRA_TOP_HEIGHT = "EXTRA_TOP_HEIGHT";

    /**
     * Measured height of topSpace, plus the status bar height when that is positive. It is set
     * only in the layout callback, so a fragment created before that callback runs gets 0.
     */
    private int topHeight;
    private Space thirdSpace;
    private Space forthSpace;

    /**
     * Rows are indexed by currentIndex and hold a start and end color resource pair. This table
     * has three rows, while titleIds and descIds have two entries each.
     */
    private static final int[][] tourBackgroundColors = {
            {R.color.tour_whatsapp_bg_start_color, R.color.tour_whatsapp_bg_end_color},
            {R.color.tour_coc_bg_start_color, R.color.tour_coc_bg_end_color},
            {R.color.tour_incognito_bg_start_color, R.color.tour_incognito_bg_end_color},
    };

    /**
     * 动画界面索引和文字描述的映射
     */
    private static final int[] titleIds = new int[] {
            R.string.guide_tour_title1,
            R.string.guide_tour_title3,
    };

    /**
     * Matches titleIds by index. buildDescription formats every entry after index 0 with the
     * support app name.
     */
    private static final int[] descIds = new int[] {
            R.string.guide_tour_description1,
            R.string.guide_tour_description3,
    };

    FrameLayout animationContainer;

    Button replayButton;
    private Space topSpace;
    private Space secondarySpace;
    private TextView descriptionView;
    private Button startButton;
    private GradientBackgroundLayout backgroundLayout;

    /**
     * Step being shown. It starts at firstPlayIndex, onFinished increments it, and a replay click
     * resets it.
     */
    private int currentIndex = 0;

    /**
     * Built the first time the sequence ends and reused after that. bounceRunnable restarts it
     * every 1500 ms until a replay is pending.
     */
    private AnimatorSet bounceAnimator;

    /**
     * Milliseconds shared by the background transition, the replay button, the description slide
     * and each half of the bounce.
     */
    int animDuration = 300;
    /**
     * Counts runs of the topSpace layout callback. Sizing happens only on the second run.
     */
    private int layoutCount = 0;

    /**
     * Set while a replay runs so the bounce loop does not post itself again. onFinished clears it
     * after starting the bounce.
     */
    boolean replayPending = false;
    private boolean singleDisplay = false;
    private int firstPlayIndex = 0;
    private Interpolator transitionInterpolator = new EaseInterpolator();
    Interpolator reboundInterpolator = ReboundInterpolator.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_tour_host_layout);
        // Zero animation resources turn off the window transition for this activity.
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        // Extras are read only when the single-display key is present. Otherwise the full sequence
        // starts at index 0.
        if (intent != null && intent.hasExtra(EXTRA_SINGLE_DISPLAY)) {
            singleDisplay = intent.getBooleanExtra(EXTRA_SINGLE_DISPLAY, false);
            firstPlayIndex = intent.getIntExtra(EXTRA_FIRST_PLAY_INDEX, 0);
            currentIndex = firstPlayIndex;
        }
        backgroundLayout = findViewById(R.id.root_layout);
        animationContainer = findViewById(R.id.fmt_layout);

        // 处理沉浸式状态栏。
        int statusBarHeight = 0;
        // The status bar height is resolved only on KitKat and later. On earlier releases it stays
        // 0, and the layout callback then keeps the padding and adds nothing to topHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Resources res = getResources();
            // getIdentifier returns 0 when the platform dimension is absent, so a positive id is
            // required before reading it.
            int resourceId = res.getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }

            // fallback
            if (statusBarHeight == 0) {
                statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            }
        }

        // Pushes the content below the status bar. The layout callback removes this padding again
        // once it adds the status bar height into the animation container.
        backgroundLayout.setPadding(0, statusBarHeight, 0, 0);

        replayButton = findViewById(R.id.tv_replay);
        final FrameLayout.LayoutParams replayButtonLayoutParams = (FrameLayout.LayoutParams) replayButton.getLayoutParams();
        // Places the replay button 8dp below the status bar.
        replayButtonLayoutParams.topMargin = statusBarHeight + AppInfoUtils.dpToPx(this, 8);
        replayButton.setLayoutParams(replayButtonLayoutParams);

        int iconSize = AppInfoUtils.dpToPx(this, 22);
        // The replay icon is wrapped at 22dp before being set as the top compound drawable.
        ScaledDrawable replayButtonIcon = new ScaledDrawable(getResources().getDrawable(R.drawable.ic_replay), iconSize);
        replayButton.setCompoundDrawablesWithIntrinsicBounds(null, replayButtonIcon, null, null);

        topSpace = findViewById(R.id.top_space);
        secondarySpace = findViewById(R.id.secondary_space);
        thirdSpace = findViewById(R.id.third_space);
        forthSpace = findViewById(R.id.forth_space);

        descriptionView = findViewById(R.id.tv_tour_description);

        // On this one model and API level only, the current multiplier is passed as the extra
        // spacing and 1.2 as the multiplier.
        if ("Sony".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.equalsIgnoreCase("S39H") && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            descriptionView.setLineSpacing(descriptionView.getLineSpacingMultiplier(), 1.2F);
        }

        startButton = findViewById(R.id.btn_start);
        // The label depends on firstPlayIndex: 0 gives get_it_now, anything else gives update.
        // onClick uses the same split to pick the event name.
        startButton.setText(firstPlayIndex == 0 ? R.string.get_it_now : R.string.update);
        startButton.setOnClickListener(this);

        // The first gradient is set directly. The duration applies to later transitions started by
        // applyBackground.
        backgroundLayout.setBackgroundById(tourBackgroundColors[currentIndex]);
        backgroundLayout.setDuration(animDuration);

        // Copied into a final local so the anonymous Runnable can capture it.
        final int finalStatusBarHeight = statusBarHeight;
        Runnable onTopSpaceLayout = new Runnable() {
            @Override
            public void run() {
                // Each run bumps layoutCount. Only the second run does the sizing, and later runs
                // find the count past 2 and do nothing.
                layoutCount++;
                if (layoutCount == 2) {
                    topHeight = topSpace.getHeight();

                    // 把各 Space 的权重换算成固定高度。
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondarySpace.getLayoutParams();
                    // Turns the weight into fixed pixels. For example, weight 0.5 with topHeight
                    // 200 gives 100px. Zeroing the weight stops the LinearLayout from
                    // redistributing space when topSpace becomes GONE below.
                    params.height = (int) (params.weight * topHeight);
                    params.weight = 0;
                    secondarySpace.setLayoutParams(params);

                    params = (LinearLayout.LayoutParams) thirdSpace.getLayoutParams();
                    params.height = (int) (params.weight * topHeight);
                    params.weight = 0;
                    thirdSpace.setLayoutParams(params);

                    params = (LinearLayout.LayoutParams) forthSpace.getLayoutParams();
                    params.height = (int) (params.weight * topHeight);
                    params.weight = 0;
                    forthSpace.setLayoutParams(params);

                    // Hidden only after its measured height has been passed to the other Spaces
                    // and to the animation container.
                    topSpace.setVisibility(View.GONE);

                    // 动画显示区设置为固定的高度。
                    ViewGroup.LayoutParams animContainerLayoutParams = animationContainer.getLayoutParams();
                    if (finalStatusBarHeight > 0) {
                        // Canvas height plus topHeight plus status bar: for example, 300 + 120 +
                        // 24 = 444px. The root padding is dropped so the container reaches up
                        // under the status bar.
                        animContainerLayoutParams.height = AppInfoUtils.getDimensionPixelSize(NewGuideTourActivity.this, R.dimen.guide_tour_animation_canvas_height) + topHeight + finalStatusBarHeight;
                        backgroundLayout.setPadding(0, 0, 0, 0);
                    } else {
                        animContainerLayoutParams.height = AppInfoUtils.getDimensionPixelSize(NewGuideTourActivity.this, R.dimen.guide_tour_animation_canvas_height) + topHeight;
                    }
                    animationContainer.setLayoutParams(animContainerLayoutParams);

                    if (finalStatusBarHeight > 0) {
                        // Fragments then receive, through EXTRA_TOP_HEIGHT, the offset that
                        // includes the status bar.
                        topHeight += finalStatusBarHeight;
                    }

                    // 显示第一个动画。
                    showFragment(createFragment(currentIndex));

                    applyBackground(currentIndex);
                }
            }
        };

        // The counter, topSpace and the sizing Runnable are all handed to GlobalLayoutListener,
        // which is registered on topSpace's view tree.
        AtomicInteger counter = new AtomicInteger(0);
        topSpace.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(counter, topSpace, onTopSpaceLayout));

        UiHelper.runWhenPreDrawn(startButton, new Runnable() {
            @Override
            public void run() {
                // 弹出式显示文字描述和按钮。以按钮的高度作为基数。
                int baseHeight = startButton.getHeight() * 2;
                descriptionView.setTranslationY(baseHeight);
                descriptionView.setAlpha(0);
                descriptionView.setVisibility(View.VISIBLE);
                // buildDescription returns null for an index outside titleIds.
                descriptionView.setText(buildDescription(currentIndex));

                startButton.setTranslationY(baseHeight);
                startButton.setAlpha(0);
                startButton.setVisibility(View.VISIBLE);
                startButton.animate()
                        .alpha(1)
                        .translationY(0)
                        .setStartDelay(400)
                        .setInterpolator(reboundInterpolator)
                        .setDuration(600);

                descriptionView.animate()
                    .alpha(1)
                    .translationY(0)
                    .setStartDelay(400)
                    .setInterpolator(reboundInterpolator)
                    .setDuration(600);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * With no current colors, the pair is set without animation. Otherwise it animates from the
     * colors now shown to the pair for index.
     */
    private void applyBackground(int index) {
        int[] currentColor = backgroundLayout.getCurrentColors();
        if (currentColor == null) {
            backgroundLayout.setBackground(tourBackgroundColors[index]);
        } else {
            backgroundLayout.setColor(currentColor, backgroundLayout.getColorById(tourBackgroundColors[index]));
            backgroundLayout.startAnim();
        }
    }

    /**
     * Builds the title, a newline, then the description, and enlarges the title by 18/16 = 1.125.
     * Index 0 uses the plain description, and later indices format it with support_app_name. It
     * returns null when index is outside titleIds.
     */
    private CharSequence buildDescription(int index) {
        SpannableString description = null;
        if (index >= 0 && index < titleIds.length) {
            String title = getResources().getString(titleIds[index]);
            String desc;
            if (index == 0) {
                desc = getResources().getString(descIds[index]);
            } else {
                desc = getResources().getString(descIds[index], getString(R.string.support_app_name));
            }
            StringBuffer sb = new StringBuffer(title);
            sb.append("\n");
            sb.append(desc);

            description = new SpannableString(sb);
            // The buffer starts with the title, so start is 0.
            int start = sb.indexOf(title);
            description.setSpan(new RelativeSizeSpan((float) 18/16), start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return description;
    }

    private void showFragment(Fragment fragment) {
        final String tag = fragment.getClass().getName();
        // The tag is the fragment's class name, so each fragment class has one tag in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fmt_layout, fragment, tag).commit();

        // Runs the commit now, so the fragment is attached before the description and background
        // change that follow each call.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Index 0 gives FirstTourFragment and index 1 gives SecondTourFragment. Any other index gives
     * null, which onFinished treats as the end of the sequence. In single-display mode, only
     * firstPlayIndex yields a fragment. For example, firstPlayIndex 1 shows SecondTourFragment,
     * then index 2 returns null and the replay appears.
     */
    public final Fragment createFragment(int index) {
        Bundle args = new Bundle();
        // Carries topHeight as it is when the fragment is created.
        args.putInt(EXTRA_TOP_HEIGHT, topHeight);
        Fragment fragment = null;
        if (!singleDisplay) {
            switch (index) {
                case 0:
                    fragment = FirstTourFragment.newInstance(args);
                    break;
                case 1:
                    fragment = SecondTourFragment.newInstance(args);
                    break;
            }
        } else {
            if (index != firstPlayIndex) {
                return null;
            }

            switch (index) {
                case 0:
                    fragment = FirstTourFragment.newInstance(args);
                    break;
                case 1:
                    fragment = SecondTourFragment.newInstance(args);
                    break;
            }
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            UiHelper.openParallelMarket(this, null);

            final String PACKAGE_NAME = "com.zenralix.parallel.intl";
            // A missing set is replaced with an empty one before the package is added. Adding it
            // again leaves the set unchanged, and the result is written back under the same key.
            Set<String> appPackageNames = PreferenceManager.getInstance().getStringSet("installed_open_app");

            if (appPackageNames == null) {
                appPackageNames = new HashSet<>();
            }
            appPackageNames.add(PACKAGE_NAME);

            PreferenceManager.getInstance().putStringSet("installed_open_app", appPackageNames);

            if (firstPlayIndex == 0) {
                EventTracker.trackEventType("event_click_download_parallel");
            } else {
                EventTracker.trackEventType("event_click_upgrade_parallel");
            }
            finish();
        } else if (v == replayButton) {
            // The listener is detached so the button cannot be clicked again while hidden. The
            // pre-draw callback in onFinished reattaches it.
            replayButton.setOnClickListener(null);
            replayButton
                .animate()
                .alpha(0)
                .scaleX(0)
                .scaleY(0)
                .setDuration(animDuration)
                .setInterpolator(transitionInterpolator);

            // Stops the bounce listener from posting bounceRunnable again until the replayed
            // sequence ends.
            this.replayPending = true;

            currentIndex = firstPlayIndex;

            // Restarts from firstPlayIndex, so single-display mode replays only its one step.
            showFragment(createFragment(currentIndex));

            animateDescriptionChange(buildDescription(currentIndex));

            applyBackground(currentIndex);
        }
    }

    @Override
    public final void onFinished() {
        // Skips advancing when the activity is already finishing, so no new fragment is committed.
        if (!isFinishing()) {
            currentIndex++;
            // 完成切换。
            Fragment fragment = createFragment(currentIndex);
            if (fragment != null) {
                showFragment(fragment);
                animateDescriptionChange(buildDescription(currentIndex));

                applyBackground(currentIndex);
            } else {
                // 回到初始状态，显示回放。
                replayButton.setVisibility(View.VISIBLE);
                // The replay button starts at zero alpha and scale, then grows from its center
                // with the rebound interpolator. Only then is the click listener restored.
                UiHelper.runWhenPreDrawn(replayButton, new Runnable() {
                    @Override
                    public void run() {
                        replayButton.setAlpha(0);
                        replayButton.setScaleX(0);
                        replayButton.setScaleY(0);
                        replayButton.setPivotX(replayButton.getWidth() / 2);
                        replayButton.setPivotY(replayButton.getHeight()/ 2);
                        replayButton
                                .animate()
                                .alpha(1)
                                .scaleY(1)
                                .scaleX(1)
                                .setDuration(animDuration)
                                .setInterpolator(reboundInterpolator);

                        replayButton.setOnClickListener(NewGuideTourActivity.this);
                    }
                });

                if (bounceAnimator == null) {
                    // The pivot sits at the bottom center, so the button stretches upward. One
                    // bounce scales Y to 1.1 and X to 0.95, then back, taking 2 × animDuration =
                    // 600 ms.
                    startButton.setPivotX(startButton.getWidth() / 2);
                    startButton.setPivotY(startButton.getHeight());

                    ObjectAnimator zoomInAnimator = ObjectAnimator.ofPropertyValuesHolder(startButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.1f),
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0.95f));
                    zoomInAnimator.setDuration(animDuration).setInterpolator(transitionInterpolator);

                    ObjectAnimator zoomOutAnimator = ObjectAnimator.ofPropertyValuesHolder(startButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.95f, 1));
                    zoomOutAnimator.setDuration(animDuration).setInterpolator(reboundInterpolator);

                    bounceAnimator = new AnimatorSet();
                    bounceAnimator.playSequentially(zoomInAnimator, zoomOutAnimator);
                    bounceAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 延后重播。
                            if (!replayPending) {
                                // The bounce loops with a 1500 ms pause between runs until
                                // replayPending is true when a run ends.
                                animationContainer.postDelayed(bounceRunnable, 1500);
                            }
                        }
                    });
                }

                bounceAnimator.start();

                // Cleared after the bounce starts, so the loop resumes once a replayed sequence
                // ends.
                replayPending = false;
            }
        }
    }

    /**
     * Slides the description off to the left while fading it out, swaps the text, moves the view
     * to the right edge, then slides it back with a rebound.
     */
    private void animateDescriptionChange(final CharSequence text) {
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        descriptionView
                .animate()
                .alpha(0)
                .translationX(-screenWidth)
                .setDuration(animDuration)
                .setInterpolator(transitionInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps its listener for later animations on the
                        // view. Without this line, the slide-in below would fire this end callback
                        // again.
                        descriptionView.animate()
                                .setListener(null);

                        descriptionView.setText(text);
                        descriptionView.setTranslationX(screenWidth);
                        descriptionView.setTranslationY(0.2f);

                        UiHelper.runWhenPreDrawn(descriptionView, new Runnable() {
                            @Override
                            public void run() {
                                descriptionView
                                        .animate()
                                        .alpha(1)
                                        .translationX(0)
                                        .setDuration(animDuration)
                                        .setInterpolator(reboundInterpolator);
                            }
                        });
                    }
                });
    }

    /**
     * Restarts the bounce only if it has been built. animationContainer posts it from the bounce's
     * end listener.
     */
    Runnable bounceRunnable = new Runnable() {
        @Override
        public void run() {
            if (bounceAnimator != null) {
                bounceAnimator.start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending bounce restart so nothing runs after the activity is destroyed.
        animationContainer.removeCallbacks(bounceRunnable);
        bounceRunnable = null;
    }
}
