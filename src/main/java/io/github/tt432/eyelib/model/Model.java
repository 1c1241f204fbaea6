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
 * A Bedrock geometry. Lengths are in blocks (file pixels / 16) in the file's own model space;
 * rotations are radians in pose order (see {@link #poseRotation}).
 *
 * @param allBones      every bone keyed by its global id, in file order
 * @param toplevelBones the bones without a parent in this model
 */
public record Model(String name, int textureWidth, int textureHeight, Int2ObjectMap<Bone> allBones,
                    Int2ObjectMap<Bone> toplevelBones, ModelLocator locator) {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180);

    /**
     * Bedrock degrees to pose-order radians, applied with {@code rotateZYX(z, y, x)}. X and Z are
     * negated: model space is turned half a turn about Y before any bone.
     */
    public static Vector3f poseRotation(float rxDeg, float ryDeg, float rzDeg) {
        return new Vector3f(-rxDeg, ryDeg, -rzDeg).mul(DEG_TO_RAD);
    }

    /**
     * @param parent   the parent's global id, -1 for a top-level bone
     * @param children filled by {@link IndexInitializer}
     */
    public record Bone(int id, int parent, String name, Vector3fc pivot, Vector3fc rotation, List<Cube> cubes,
                       Int2ObjectMap<Bone> children, GroupLocator locator) {
    }

    /**
     * @param origin the min corner
     * @param boxUv  the box uv origin in texture pixels, null when the faces carry their own uv
     * @param faces  per-face uv keyed "north", "south", "east", "west", "up", "down"; empty for box uv
     */
    public record Cube(Vector3fc origin, Vector3fc size, Vector3fc pivot, Vector3fc rotation, float inflate,
                       boolean mirror, @Nullable Vector2fc boxUv, Map<String, Face> faces) {
    }

    /** One face's uv rectangle in texture pixels. */
    public record Face(float u, float v, float uSize, float vSize) {
    }
}
