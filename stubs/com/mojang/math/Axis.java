// Stand-in for the host's Axis (Blaze3D math): only what Eyelib calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: turns an angle into a quaternion. */
@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
