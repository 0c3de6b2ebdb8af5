package app.ads;

import android.view.animation.Interpolator;

/**
 * Cubic ease-in-out: starts slowly, is fastest half way and slows into the end.
 */
public final class EaseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return 4 * input * input * input;
        }
        // rest runs from -1 to 0. Input 0.75 gives rest -0.5 and 1 - 0.0625 = 0.9375; both halves
        // give 0.5 at input 0.5.
        float rest = 2 * input - 2;
        return 1 + rest * rest * rest / 2;
    }
}
