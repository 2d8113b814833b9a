package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class AnimationUtils {

    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    public static final c0.a_2 FAST_OUT_SLOW_IN_INTERPOLATOR = new c0.a_2(1);

    public static final c0.a_2 LINEAR_OUT_SLOW_IN_INTERPOLATOR = new c0.a_2(0);

    public static final c0.a_2 FAST_OUT_LINEAR_IN_INTERPOLATOR = new c0.a_2(2);

    static {
        new DecelerateInterpolator();
    }

    /**
     * Linear interpolation between {@code startValue} and {@code endValue} by {@code fraction}.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        // Fractions outside 0..1 extrapolate; for example lerp(10, 20, 0.25) is 12.5.
        return startValue + fraction * (endValue - startValue);
    }

    /**
     * Linear interpolation between {@code startValue} and {@code endValue}, where {@code fraction}
     * is first mapped from the range {@code startFraction}..{@code endFraction}; values outside
     * that range return the nearest end value.
     */
    public static float lerpInRange(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        if (fraction <= startFraction) {
            return startValue;
        }
        if (fraction >= endFraction) {
            return endValue;
        }
        // Example: lerpInRange(0, 100, 0.2, 0.6, 0.4) maps 0.4 to 0.5 and returns 50. When both
        // bounds are equal, the checks above return before any division.
        return lerp(startValue, endValue, (fraction - startFraction) / (endFraction - startFraction));
    }

    /**
     * Linear interpolation between {@code startValue} and {@code endValue} by {@code fraction}.
     */
    public static int lerpInt(float fraction, int startValue, int endValue) {
        // Only the offset is rounded; for example lerpInt(0.5f, 0, 3) gives 0 + round(1.5) = 2.
        return startValue + Math.round(fraction * (endValue - startValue));
    }

}
