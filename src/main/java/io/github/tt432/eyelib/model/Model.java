package io.github.tt432.eyelib.model;

import io.github.tt432.eyelib.model.locator.GroupLocator;
import io.github.tt432.eyelib.model.locator.ModelLocator;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.Map;

import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A Bedrock geometry. Lengths in blocks, rotations in pose-order radians (see {@link #poseRotation}).
 *
 * @param allBones every bone by global id, in file order
 */
public record Model(String name, int textureWidth, int textureHeight, Int2ObjectMap<Bone> allBones,
                    Int2ObjectMap<Bone> toplevelBones, ModelLocator locator) {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180);

    /**
     * Bedrock degrees to radians for {@code rotateZYX(z, y, x)}; X and Y negated (model space is the file's
     * mirrored in X, then turned about Y).
     */
    public static Vector3f poseRotation(float rxDeg, float ryDeg, float rzDeg) {
        return new Vector3f(-rxDeg, -ryDeg, rzDeg).mul(DEG_TO_RAD);
    }

    /** @param parent the parent's global id, -1 at top level */
    public record Bone(int id, int parent, String name, Vector3fc pivot, Vector3fc rotation, List<Cube> cubes,
                       Int2ObjectMap<Bone> children, GroupLocator locator) {
    }

    /** @param boxUv the box uv origin in pixels, null when {@code faces} (keyed by direction) carry uv */
    public record Cube(Vector3fc origin, Vector3fc size, Vector3fc pivot, Vector3fc rotation, float inflate,
                       boolean mirror, @Nullable Vector2fc boxUv, Map<String, Face> faces) {
    }

    public record Face(float u, float v, float uSize, float vSize) {
    }
}
