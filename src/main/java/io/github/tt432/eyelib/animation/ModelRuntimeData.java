/*
 * Stores each bone's animated position, rotation and scale in three maps keyed by global bone id.
 * Getters fall back to shared zero or one vectors for bones with no entry, so an untouched bone
 * reads as at rest. Setters overwrite the stored vector in place or add a new one. `EMPTY` is one
 * shared instance whose setters throw.
 */
package io.github.tt432.eyelib.animation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Animated bone transforms for one tick by global bone id: position, rotation (added to rest), scale. */
public final class ModelRuntimeData {
    /** Every bone at rest; read-only. */
    public static final ModelRuntimeData EMPTY = new ModelRuntimeData(true);

    /**
     * These defaults are shared by every instance and returned only as read-only `Vector3fc`
     * views.
     */
    private static final Vector3fc ZERO = new Vector3f();
    private static final Vector3fc ONE = new Vector3f(1);

    private final boolean readOnly;
    private final Int2ObjectMap<Vector3f> positions = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<Vector3f> rotations = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<Vector3f> scales = new Int2ObjectOpenHashMap<>();

    public ModelRuntimeData() {
        this(false);
    }

    private ModelRuntimeData(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Vector3fc position(int boneId) {
        Vector3fc v = positions.get(boneId);
        // The stored vector itself is returned, so a later set changes what an earlier caller
        // holds.
        return v != null ? v : ZERO;
    }

    public Vector3fc rotation(int boneId) {
        Vector3fc v = rotations.get(boneId);
        return v != null ? v : ZERO;
    }

    public Vector3fc scale(int boneId) {
        Vector3fc v = scales.get(boneId);
        return v != null ? v : ONE;
    }

    public void setPosition(int boneId, float x, float y, float z) {
        set(positions, boneId, x, y, z);
    }

    public void setRotation(int boneId, float x, float y, float z) {
        set(rotations, boneId, x, y, z);
    }

    public void setScale(int boneId, float x, float y, float z) {
        set(scales, boneId, x, y, z);
    }

    private void set(Int2ObjectMap<Vector3f> map, int boneId, float x, float y, float z) {
        if (readOnly) throw new UnsupportedOperationException("ModelRuntimeData.EMPTY is read-only");
        Vector3f v = map.get(boneId);
        // The first set of a bone allocates its vector; later sets reuse it.
        if (v == null) map.put(boneId, new Vector3f(x, y, z));
        else v.set(x, y, z);
    }
}
