package com.zenralix.theme.ui.widgets;

import android.view.animation.Interpolator;

/**
 * A spring that overshoots its target and settles on it: the curve of a damped oscillation,
 * 1 - e^(-damping * t) * cos(frequency * t), which ends at 1.
 */
public final class ReboundInterpolator implements Interpolator {
    private final float damping;
    private final float frequency;

    private ReboundInterpolator(float damping, float frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    /**
     * A spring that overshoots by about a tenth at 40 % of the time and is at rest by the end:
     * the frequency of 2.5 half-turns puts the cosine at zero for t = 1.
     */
    public static Interpolator create() {
        // Damping 6 leaves e^-6, about 0.25 %, of the swing at t = 1.
        return new ReboundInterpolator(6f, (float) (2.5 * Math.PI));
    }

    @Override
    public float getInterpolation(float input) {
        // Returning exactly 1 avoids float rounding at the end, and inputs past 1 do not keep
        // oscillating.
        if (input >= 1f) {
            return 1f;
        }
        return (float) (1 - Math.exp(-damping * input) * Math.cos(frequency * input));
    }
}
