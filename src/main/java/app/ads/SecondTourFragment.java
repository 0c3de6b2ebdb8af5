package app.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenralix.theme.ui.widgets.MultiLayerImageView;
import com.strek.wp.theme.R;

/**
 * Second tour screen: a phone fades in with a themed screen on it, and the screen steps through
 * the theme pictures. When the last one has been seen, the host activity is told the screen is
 * done.
 */
public final class SecondTourFragment extends AnimatedFragment {
    private static final String EXTRA_TOP_HEIGHT = "EXTRA_TOP_HEIGHT";
    /** How long the finished picture stays before the host moves on, in ms. */
    private static final int HOLD_DURATION = 1200;

    private MultiLayerImageView layerView;
    private MultiLayerImageView.ImageLayer phoneLayer;
    private MultiLayerImageView.ImageLayer themeLayer;
    private int themeCount;
    private Animator animator;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onFinished();
        }
    };

    public static SecondTourFragment newInstance(Bundle args) {
        SecondTourFragment fragment = new SecondTourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (AnimationCallback) activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        layerView = new MultiLayerImageView(getActivity());
        root.addView(layerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.guide_tour_animation_canvas_height)));
        // The canvas starts below the space the host keeps above it.
        shiftTopMargin(layerView, getArguments().getInt(EXTRA_TOP_HEIGHT));
        Resources res = getResources();
        phoneLayer = layerView.addLayer(res.getDrawable(R.drawable.tour_phone));
        themeLayer = layerView.addLayer(res.getDrawable(R.drawable.tour_theme_01),
                res.getDrawable(R.drawable.tour_theme_02), res.getDrawable(R.drawable.tour_theme_03));
        themeCount = 3;
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animation plays once per screen, not again when the activity comes back.
        if (animator != null) {
            return;
        }
        // Until the fade starts, phone and screen are invisible.
        phoneLayer.alpha = 0;
        themeLayer.alpha = 0;
        int[] frames = new int[themeCount];
        for (int i = 0; i < themeCount; i++) {
            frames[i] = i;
        }

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(
                playTogether(
                        animateLayerAlpha(layerView, phoneLayer, decelerateInterpolator, 0f, 1f),
                        animateLayerAlpha(layerView, themeLayer, decelerateInterpolator, 0f, 1f)),
                animateLayerIndex(layerView, themeLayer, 500 * themeCount, linearInterpolator, frames));
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel, when the screen is replaced, also ends the set but must not move the
                // tour on.
                if (!cancelled) {
                    layerView.postDelayed(finishRunnable, HOLD_DURATION);
                }
            }
        });
        animator = set;
        set.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAnimator(animator);
        layerView.removeCallbacks(finishRunnable);
    }
}
