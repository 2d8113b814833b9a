/*
 * Derives, once at class load, a fixed set of colour-appearance viewing parameters from
 * ColorUtils' white point, luminance and XYZ_TO_CAM16RGB matrix, and publishes them as DEFAULT.
 * Each step in the static block reads values from earlier steps, so their order matters. The
 * constructor only stores its arguments.
 */
package app.util;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float backgroundRatio;
    public final float whiteResponse;
    public final float brightnessInduction;
    public final float chromaticInduction;
    public final float surroundFactor;
    public final float discountFactor;
    /**
     * The constructor keeps the caller's array without copying it.
     */
    public final float[] rgbFactors;
    public final float luminanceAdaptation;
    public final float fourthRootAdaptation;
    public final float baseExponent;

    static {
        float[] white_point = ColorUtils.WHITE_POINT;
        float adapting_luminance = (float) ((ColorUtils.luminance() * 63.66197723675813) / 100.0);
        float[][] matrix = ColorUtils.XYZ_TO_CAM16RGB;

        // white point converted by the matrix, one value per channel
        float scaled_sh1 = matrix[0][0] * white_point[0] + matrix[0][1] * white_point[1] + matrix[0][2] * white_point[2];
        float scaled_sh2 = matrix[1][0] * white_point[0] + matrix[1][1] * white_point[1] + matrix[1][2] * white_point[2];
        float scaled_sh3 = matrix[2][0] * white_point[0] + matrix[2][1] * white_point[1] + matrix[2][2] * white_point[2];

        // The comparison is between two constants and is always true, so c is always 0.69.
        float c = 1.0F >= 0.9 ? 0.69F : 0.655F;

        // With an adapting luminance of 0 this gives 1 - 0.2777778 * exp(-42/92), about 0.824; the
        // clamp below keeps the value within 0 to 1.
        float rgb_d = (1.0F - (float) Math.exp((-adapting_luminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        if (rgb_d > 1.0) {
            rgb_d = 1.0F;
        } else if (rgb_d < 0.0) {
            rgb_d = 0.0F;
        }

        // A degree of 1 gives 100 over the channel's white value; a degree of 0 gives 1.
        float discount_illuminant_d = rgb_d * (100.0F / scaled_sh1) + 1.0F - rgb_d;
        float discount_illuminant_m = rgb_d * (100.0F / scaled_sh2) + 1.0F - rgb_d;
        float discount_illuminant_y = rgb_d * (100.0F / scaled_sh3) + 1.0F - rgb_d;
        float[] rgb_factors = new float[]{discount_illuminant_d, discount_illuminant_m, discount_illuminant_y};

        float adaptation_k = 1.0F / (5.0F * adapting_luminance + 1.0F);
        float l_adapt = adaptation_k * adaptation_k * adaptation_k * adaptation_k;
        float luminance_level_adaptation_factor = 1.0F - l_adapt;
        // For an adapting luminance of 20, k is 1/101 and its fourth power is near 0, so the
        // result is about 0.1 * cbrt(100), roughly 0.46.
        float adapted_luminance = 0.1F * luminance_level_adaptation_factor * luminance_level_adaptation_factor * (float) Math.cbrt(adapting_luminance * 5.0) + l_adapt * adapting_luminance;
        float background_luminance = ColorUtils.luminance() / white_point[1];
        float z = (float) Math.sqrt((double) background_luminance) + 1.48F;
        float nbb = 0.725F / (float) Math.pow((double) background_luminance, 0.2D);

        float cbb = (float) Math.pow(discount_illuminant_d * adapted_luminance * scaled_sh1 / 100.0, 0.42D);
        float cgg = (float) Math.pow(discount_illuminant_m * adapted_luminance * scaled_sh2 / 100.0, 0.42D);
        float crr = (float) Math.pow(discount_illuminant_y * adapted_luminance * scaled_sh3 / 100.0, 0.42D);
        // Each entry is 400x/(x + 27.13), which is always between 0 and 400 for non-negative x.
        float[] rgb_a_factors = new float[]{cbb * 400.0F / (cbb + 27.13F), cgg * 400.0F / (cgg + 27.13F), 400.0F * crr / (crr + 27.13F)};

        float whiteResponse = (rgb_a_factors[2] * 0.05F + (rgb_a_factors[0] * 2.0F + rgb_a_factors[1])) * nbb;

        // Arguments are matched by position. nbb fills both induction fields, discountFactor is
        // set to 1.0 rather than the clamped rgb_d, and the fourth root of the adapted luminance
        // is precomputed.
        DEFAULT = new ViewingConditions(background_luminance, whiteResponse, nbb, nbb, c, 1.0F, rgb_factors, adapted_luminance, (float) Math.pow((double) adapted_luminance, 0.25D), z);
    }

    public ViewingConditions(float background_luminance, float whiteResponse, float nbb, float ncb, float cutoff, float rgb_d, float[] rgb_f, float adaptation_luminance, float fourth_root_luminance, float z) {
        backgroundRatio = background_luminance;
        this.whiteResponse = whiteResponse;
        brightnessInduction = nbb;
        chromaticInduction = ncb;
        surroundFactor = cutoff;
        discountFactor = rgb_d;
        rgbFactors = rgb_f;
        luminanceAdaptation = adaptation_luminance;
        fourthRootAdaptation = fourth_root_luminance;
        baseExponent = z;
    }
}
