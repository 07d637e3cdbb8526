package com.cynevel.soulsholes.physics;

/**
 * Closed-form physics used by the renderer.
 */
public final class BlackHolePhysics {

    private BlackHolePhysics() {}

    /**
     * Approximate sRGB colour of a black body at the given temperature, each channel in 0..1 with
     * the brightest channel at 1 (a fit of the Planck locus, good from about 1000 K to 40000 K).
     */
    public static float[] blackBodyColor(float kelvin) {
        double t = kelvin / 100.0;
        double r, g, b;
        if (t <= 66.0) {
            r = 255.0;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19.0 ? 0.0 : 138.5177312231 * Math.log(t - 10.0) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60.0, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60.0, -0.0755148492);
            b = 255.0;
        }
        return new float[]{channel(r), channel(g), channel(b)};
    }

    private static float channel(double value) {
        return (float) (Math.max(0.0, Math.min(255.0, value)) / 255.0);
    }

    /**
     * Gravitational redshift z = 1/sqrt(1 - rs/r) - 1 of light leaving radius r; infinite at and
     * inside the horizon.
     */
    public static double gravitationalRedshift(double rs, double r) {
        if (r <= rs) return Double.POSITIVE_INFINITY;
        return 1.0 / Math.sqrt(1.0 - rs / r) - 1.0;
    }
}
