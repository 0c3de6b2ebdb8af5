package com.zenralix.theme.ui.widgets;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background is a top-to-bottom gradient of two colours, which can blend from
 * one colour pair to another over a set duration.
 */
public class GradientBackgroundLayout extends FrameLayout {
    /**
     * Every colour change reuses this one drawable, so the background is set only once.
     */
    private final GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    /** The colours shown now; null until a gradient is first set. */
    private int[] currentColors;
    private int[] fromColors;
    private int[] toColors;
    /**
     * In milliseconds.
     */
    private long duration = 300;
    private ValueAnimator animator;

    public GradientBackgroundLayout(Context context) {
        super(context);
    }

    public GradientBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colours of the given colour resources, in the same order.
     */
    @SuppressWarnings("deprecation")
    public int[] getColorById(int[] colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            // Resource lookups follow the app's current configuration; the deprecated overload is
            // used for older platform levels.
            colors[i] = getResources().getColor(colorIds[i]);
        }
        return colors;
    }

    /**
     * Shows the gradient of the given colour resources (start, end) at once, without animation.
     */
    public void setBackgroundById(int[] colorIds) {
        showColors(getColorById(colorIds));
    }

    /**
     * Same as setBackgroundById: the array holds colour resource ids.
     */
    public void setBackground(int[] colorIds) {
        setBackgroundById(colorIds);
    }

    public int[] getCurrentColors() {
        return currentColors;
    }

    /**
     * Sets the colour pairs the next startAnim blends from and to.
     */
    public void setColor(int[] from, int[] to) {
        // Copies are taken so the caller can reuse its arrays without changing a blend.
        fromColors = from.clone();
        toColors = to.clone();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Blends the gradient from the colours given to setColor to their targets. A blend still
     * running is stopped where it is first.
     */
    public void startAnim() {
        // The old animator would otherwise keep writing its own colours over the new blend.
        if (animator != null) {
            animator.cancel();
        }
        // The pairs are captured now, so a setColor during the blend only affects the next
        // startAnim.
        final int[] from = fromColors;
        final int[] to = toColors;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Pairs of unequal length blend only their common start; for example, 3 colours
                // against 2 give a 2-colour gradient.
                int[] colors = new int[Math.min(from.length, to.length)];
                for (int i = 0; i < colors.length; i++) {
                    // This interpolates each ARGB channel separately; fraction 0 gives from[i] and
                    // 1 gives to[i].
                    colors[i] = (Integer) evaluator.evaluate(fraction, from[i], to[i]);
                }
                showColors(colors);
            }
        });
        animator.start();
    }

    private void showColors(int[] colors) {
        // getCurrentColors hands out this array itself, not a copy.
        currentColors = colors;
        gradient.setColors(colors);
        // The gradient has no padding of its own, so setting it keeps the layout's padding.
        if (getBackground() != gradient) {
            setBackground(gradient);
        }
    }
}
