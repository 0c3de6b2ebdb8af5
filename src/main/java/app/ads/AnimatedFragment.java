/*
 * Base fragment that gives subclasses shared interpolators and helpers for animating single layers
 * of a MultiLayerImageView. Each layer helper returns an unstarted ValueAnimator whose update
 * listener writes the current value into one layer property: scale, vertical offset, alpha,
 * horizontal offset or frame index. It then calls notifyUpdate so the view redraws. Callers group
 * the results with playTogether, start them themselves, and stop them with cancelAnimator.
 */
package app.ads;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.zenralix.theme.ui.widgets.MultiLayerImageView;
import com.zenralix.theme.ui.widgets.ReboundInterpolator;

public class AnimatedFragment extends Fragment {
    public interface AnimationCallback {
        void onFinished();
    }
    /**
     * Listener to be told through onFinished; nothing in this class sets or calls it.
     */
    protected AnimationCallback callback;
    protected Interpolator decelerateInterpolator = new DecelerateInterpolator();
    protected Interpolator easeInterpolator = new EaseInterpolator();
    /**
     * Factor 2 gives a stronger ease-in than the default factor of 1.
     */
    protected Interpolator accelerateInterpolator = new AccelerateInterpolator(2);
    protected Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * Tension 2 overshoots further past the end value than the default tension.
     */
    protected Interpolator overshootInterpolator = new OvershootInterpolator(2);
    protected Interpolator reboundInterpolator = ReboundInterpolator.create();

    /**
     * Adds to the current top margin rather than replacing it, so a margin of 10 shifted by 5
     * becomes 15. The view's layout params must be FrameLayout params, or the cast throws
     * ClassCastException.
     */
    protected static void shiftTopMargin(View view, int topMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin += topMargin;
        view.setLayoutParams(layoutParams);
    }
    /**
     * The returned set is not started; the caller must start it.
     */
    protected static Animator playTogether(Animator... animators) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        return animatorSet;
    }
    /**
     * values are keyframes interpolated over duration milliseconds.
     */
    protected final Animator animateLayerScale(final MultiLayerImageView multiLayerView,
                                              final MultiLayerImageView.ImageLayer layer,
                                              int duration,
                                              Interpolator interpolator,
                                              float... values) {
        ValueAnimator va = ValueAnimator.ofFloat(values);
        va.setDuration(duration).setInterpolator(interpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The float is truncated to int, so 1.9 becomes 1. Scale therefore changes only in
                // whole steps.
                layer.setScale((int) value);
                multiLayerView.notifyUpdate();
            }
        });
        return va;
    }
    protected final Animator animateLayerYOffset(final MultiLayerImageView multiLayerView,
                                              final MultiLayerImageView.ImageLayer layer,
                                              int duration,
                                              Interpolator interpolator,
                                              float... values) {
        ValueAnimator va = ValueAnimator.ofFloat(values);
        va.setDuration(duration).setInterpolator(interpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Truncated to int the same way, so the offset moves in whole units.
                layer.setOffsetY((int) value);
                multiLayerView.notifyUpdate();
            }
        });
        return va;
    }
    /**
     * Duration is fixed at 400 ms, unlike the scale and Y-offset helpers, which take a duration.
     */
    protected final Animator animateLayerAlpha(final MultiLayerImageView multiLayerView,
                                              final MultiLayerImageView.ImageLayer layer,
                                              Interpolator interpolator,
                                              float... values) {
        ValueAnimator va = ValueAnimator.ofFloat(values);
        va.setDuration(400).setInterpolator(interpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Alpha is stored as the raw float, with no truncation.
                layer.alpha = value;
                multiLayerView.notifyUpdate();
            }
        });
        return va;
    }
    protected final Animator animateLayerXOffset(final MultiLayerImageView multiLayerView,
                                              final MultiLayerImageView.ImageLayer layer,
                                              Interpolator interpolator,
                                              float... values) {
        ValueAnimator va = ValueAnimator.ofFloat(values);
        va.setDuration(400).setInterpolator(interpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Written as a float field, unlike the Y offset, which goes through setOffsetY as
                // an int.
                layer.offsetX = value;
                multiLayerView.notifyUpdate();
            }
        });
        return va;
    }
    protected final ValueAnimator animateLayerIndex(final MultiLayerImageView multiLayerView,
                                              final MultiLayerImageView.ImageLayer layer,
                                              int duration,
                                              Interpolator interpolator,
                                              int[] frames) {
        // frames gives the index keyframes, passed straight to ValueAnimator.ofInt.
        ValueAnimator va = ValueAnimator.ofInt(frames);
        va.setDuration(duration).setInterpolator(interpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The int value from ofInt is used directly, so each frame between keyframes is
                // stepped through.
                layer.setIndex(value);
                multiLayerView.notifyUpdate();
            }
        });
        return va;
    }
    /**
     * Null-safe. Cancels only a running animator, which fires its listeners' cancel and end
     * callbacks; an animator that is not running is left alone.
     */
    public static void cancelAnimator(Animator animator)
    {
        if (animator!=null&&animator.isRunning())
        {
            animator.cancel();
        }
    };
}
