package io.github.tt432.eyelib.animation;

import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.model.locator.LocatorEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Poses of bones and locators: model space turned half a turn about Y, then the bone chain root first. */
public final class ModelPoseTransforms {
    private ModelPoseTransforms() {
    }

    /** Gets a bone's total rotation and scale while the pose is at its pivot. */
    @FunctionalInterface
    public interface RotationScale {
        void apply(Vector3fc rotation, Vector3fc scale);
    }

    /** Moves {@code pose} through one bone; {@code after} scales before the pose goes back by the pivot. */
    public static void applyBone(Matrix4f pose, Model.Bone bone, ModelRuntimeData data, RotationScale after) {
        Vector3fc pivot = bone.pivot();
        Vector3fc position = data.position(bone.id());
        Vector3f rotation = new Vector3f(bone.rotation()).add(data.rotation(bone.id()));
        pose.translate(pivot.x() + position.x(), pivot.y() + position.y(), pivot.z() + position.z());
        pose.rotateZYX(rotation.z, rotation.y, rotation.x);
        after.apply(rotation, data.scale(bone.id()));
        pose.translate(-pivot.x(), -pivot.y(), -pivot.z());
    }

    /** Empty when the model lacks the bone. */
    public static Optional<Matrix4f> resolveBonePose(Model model, ModelRuntimeData data, int boneId, Matrix4fc root) {
        Model.Bone bone = model.allBones().get(boneId);
        if (bone == null) return Optional.empty();
        List<Model.Bone> chain = new ArrayList<>();
        // leaf to root; a parent cycle stops once every bone was taken
        for (Model.Bone current = bone; current != null && chain.size() <= model.allBones().size();
             current = current.parent() >= 0 && current.parent() != current.id()
                     ? model.allBones().get(current.parent()) : null) {
            chain.add(current);
        }
        Matrix4f pose = bedrockRootPose(root);
        for (int i = chain.size() - 1; i >= 0; i--) {
            applyBone(pose, chain.get(i), data, (rotation, scale) -> pose.scale(scale.x(), scale.y(), scale.z()));
        }
        return Optional.of(pose);
    }

    /** The pose at a named locator; the first bone in file order declaring it wins. */
    public static Optional<Matrix4f> resolveLocatorPose(Model model, ModelRuntimeData data, String name, Matrix4fc root) {
        for (Model.Bone bone : model.allBones().values()) {
            List<LocatorEntry> locators = bone.locator().locators();
            if (locators == null) continue;
            for (LocatorEntry locator : locators) {
                if (!locator.name().equals(name)) continue;
                return resolveBonePose(model, data, bone.id(), root).map(pose -> {
                    Vector3fc offset = locator.offset();
                    Vector3fc rotation = locator.rotation();
                    pose.translate(offset.x(), offset.y(), offset.z());
                    pose.rotateZYX(rotation.z(), rotation.y(), rotation.x());
                    return pose;
                });
            }
        }
        return Optional.empty();
    }

    /** A copy of {@code root} turned half a turn about Y. */
    public static Matrix4f bedrockRootPose(Matrix4fc root) {
        return new Matrix4f(root).rotateY((float) Math.PI);
    }
}
