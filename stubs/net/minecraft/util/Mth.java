// Stand-in for the host's Mth (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) Math.PI / 180.0F;

    private Mth() {
    }

    public static float lerp(float delta, float a, float b) {
        return a + delta * (b - a);
    }

    /** Lerps angles in degrees along the shorter way round. */
    public static float rotLerp(float delta, float a, float b) {
        return a + delta * wrapDegrees(b - a);
    }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
