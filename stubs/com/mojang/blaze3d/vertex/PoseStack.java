// Stand-in for the host's PoseStack (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/** A stack of poses: each holds the position matrix and its normal matrix. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        poses.addLast(last().copy());
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            // Uniform scale: only a sign flip reaches the normals.
            if (x < 0F || y < 0F || z < 0F) {
                pose.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
            }
        } else {
            pose.normal.scale(1F / x, 1F / y, 1F / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** One entry: position matrix and normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }

        /** Transforms a normal by the normal matrix; the result is unit length. */
        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return normal.transform(x, y, z, dest).normalize();
        }
    }
}
