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
 * First tour screen: a phone fades in, an app icon drops onto it, and a second copy of the icon
 * slides in beside it, showing one app run twice. When the picture has been seen, the host
 * activity is told the screen is done.
 */
public final class FirstTourFragment extends AnimatedFragment {
    /**
     * Key of the canvas top margin in the arguments. getInt gives 0 when the key is absent, so the
     * canvas then starts at the top.
     */
    private static final String EXTRA_TOP_HEIGHT = "EXTRA_TOP_HEIGHT";
    /** How long the finished picture stays before the host moves on, in ms. */
    private static final int HOLD_DURATION = 1200;

    private MultiLayerImageView layerView;
    private MultiLayerImageView.ImageLayer phoneLayer;
    private MultiLayerImageView.ImageLayer appLayer;
    private MultiLayerImageView.ImageLayer cloneLayer;
    private Animator animator;

    /**
     * Posted on layerView when the set ends and removed in onDestroyView, so onFinished never runs
     * after the view is gone.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onFinished();
        }
    };

    public static FirstTourFragment newInstance(Bundle args) {
        FirstTourFragment fragment = new FirstTourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AnimationCallback, or attaching throws
        // ClassCastException.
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
        appLayer = layerView.addLayer(res.getDrawable(R.drawable.tour_app_icon));
        cloneLayer = layerView.addLayer(res.getDrawable(R.drawable.tour_clone_icon));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animation plays once per screen, not again when the activity comes back.
        if (animator != null) {
            return;
        }
        // Taken from the layout params set in onCreateView, so the height is known before the view
        // is first measured.
        int canvasHeight = layerView.getLayoutParams().height;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The icons end at -shift and +shift, so at density 2 the shift is 72 px and the two icons
        // end 144 px apart.
        int shift = AppInfoUtils.dpToPx(getActivity(), 36);
        // Until their steps start, the phone is invisible, the app icon waits above the canvas and
        // its copy waits off the right edge.
        phoneLayer.alpha = 0;
        appLayer.setOffsetY(-canvasHeight);
        cloneLayer.offsetX = screenWidth;

        AnimatorSet set = new AnimatorSet();
        // The steps run in this order: the phone fades in, then the icon drops for 600 ms, then
        // both icons slide at once. The start values of the last step must equal the offsets set
        // above, or the icons jump.
        set.playSequentially(
                animateLayerAlpha(layerView, phoneLayer, decelerateInterpolator, 0f, 1f),
                animateLayerYOffset(layerView, appLayer, 600, reboundInterpolator, -canvasHeight, 0),
                playTogether(
                        animateLayerXOffset(layerView, appLayer, easeInterpolator, 0, -shift),
                        animateLayerXOffset(layerView, cloneLayer, easeInterpolator, screenWidth, shift)));
        set.addListener(new AnimatorListenerAdapter() {
            // One flag per run of the set, since a new listener is made with each set.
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
        // Kept before start, so a later onStart sees it and does not build a second set.
        animator = set;
        set.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancel ends the set without posting, because the listener saw the cancel first.
        cancelAnimator(animator);
        // Drops a finish already posted during the hold, so the host is not told after the view is
        // destroyed.
        layerView.removeCallbacks(finishRunnable);
    }
}
