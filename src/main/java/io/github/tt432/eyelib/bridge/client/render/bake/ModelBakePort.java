/*
 * Turns a Model's cubes into per-bone vertex arrays away from the render thread. twoSideWarmAsync
 * claims a key with PENDING through putIfAbsent, so each key queues at most one bake. The single
 * daemon thread then checks the texture and replaces the entry with baked variants or with FAILED.
 * twoSidePeekBakedModel returns null until then, and twoSideWarmFailed lets callers stop waiting.
 * bakeCube writes four vertices per face into Quads, and toBone flattens them into arrays. The
 * mesh is part of the key, but baking reads only the model and the texture.
 */
package io.github.tt432.eyelib.bridge.client.render.bake;

import io.github.tt432.eyelib.model.Model;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;
import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bakes a model's cubes into per-bone quads on a background thread, cached per (model identity,
 * texture, mesh texture) as solid and two-sided variants; an unreadable texture is remembered as failed.
 */
public final class ModelBakePort {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelBakePort.class);
    /**
     * One thread runs every bake in order. It is a daemon thread, so it does not keep the JVM
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "eyelib-bake");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Key, Variants> CACHE = new ConcurrentHashMap<>();
    /** Sentinels, compared by identity. */
    private static final Variants PENDING = new Variants(null, null);
    private static final Variants FAILED = new Variants(null, null);

    /** Faces in the file's axes: normal axis and side, then the axes and directions u and v grow along (vanilla layout). */
    private static final FaceSpec[] FACES = {
            new FaceSpec("up", 1, 1, 0, 1, 2, -1),
            new FaceSpec("down", 1, -1, 0, 1, 2, -1),
            new FaceSpec("east", 0, -1, 2, -1, 1, -1),
            new FaceSpec("north", 2, -1, 0, 1, 1, -1),
            new FaceSpec("west", 0, 1, 2, 1, 1, -1),
            new FaceSpec("south", 2, 1, 0, -1, 1, -1)
    };

    /**
     * Example: "up" sits on the y axis on the positive side, with u running along x and v running
     * backwards along z.
     */
    private record FaceSpec(String name, int axis, int side, int uAxis, int uSign, int vAxis, int vSign) {
    }

    private record Variants(@Nullable BakedModel solid, @Nullable BakedModel twoSided) {
    }

    /** The model by identity. */
    private record Key(Model model, Identifier texture, Identifier mesh) {
        /**
         * The model is compared with ==, so two Model instances with the same content are baked
         * and cached separately. hashCode uses identityHashCode to match.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Key key && key.model == model && key.texture.equals(texture) && key.mesh.equals(mesh);
        }

        @Override
        public int hashCode() {
            return (System.identityHashCode(model) * 31 + texture.hashCode()) * 31 + mesh.hashCode();
        }
    }

    private ModelBakePort() {
    }

    /** Null unless baked. */
    public static @Nullable BakedModel twoSidePeekBakedModel(Model model, boolean solid, Identifier texture,
                                                             Identifier mesh) {
        Variants variants = CACHE.get(new Key(model, texture, mesh));
        // PENDING and FAILED both carry null variants, so either state returns null here.
        return variants == null ? null : solid ? variants.solid() : variants.twoSided();
    }

    /** Starts the bake unless already baked, baking or failed. */
    public static void twoSideWarmAsync(Model model, Identifier texture, Identifier mesh) {
        Key key = new Key(model, texture, mesh);
        // putIfAbsent claims the key atomically, so a racing second caller sees a non-null value
        // and queues nothing. The task's put later replaces PENDING. A FAILED entry stays, so
        // there is no retry.
        if (CACHE.putIfAbsent(key, PENDING) == null) {
            EXECUTOR.execute(() -> CACHE.put(key, bake(model, texture)));
        }
    }

    public static boolean twoSideWarmFailed(Model model, Identifier texture, Identifier mesh) {
        return CACHE.get(new Key(model, texture, mesh)) == FAILED;
    }

    private static Variants bake(Model model, Identifier texture) {
        // The texture is checked before any geometry is built, and a missing or unreadable one is
        // recorded as FAILED.
        if (!textureReadable(texture)) {
            return FAILED;
        }
        try {
            Int2ObjectMap<BakedModel.BakedBone> solid = new Int2ObjectLinkedOpenHashMap<>();
            Int2ObjectMap<BakedModel.BakedBone> twoSided = new Int2ObjectLinkedOpenHashMap<>();
            // Every bone gets an entry, including bones without cubes, whose arrays are empty.
            for (Model.Bone bone : model.allBones().values()) {
                Quads quads = new Quads();
                for (Model.Cube cube : bone.cubes()) {
                    bakeCube(quads, cube, model.textureWidth(), model.textureHeight());
                }
                solid.put(bone.id(), quads.toBone(false));
                twoSided.put(bone.id(), quads.toBone(true));
            }
            return new Variants(new BakedModel(solid), new BakedModel(twoSided));
        } catch (RuntimeException e) {
            LOGGER.warn("[bake] model {} failed to bake", model.name(), e);
            return FAILED;
        }
    }

    /** {@code .png} is appended when the path has no extension. */
    private static boolean textureReadable(Identifier texture) {
        String path = texture.getPath();
        // Compares the last dot with the last slash. "a/b.png" is kept, while "a/b" and "a.b/c"
        // get ".png" appended.
        if (path.lastIndexOf('.') <= path.lastIndexOf('/')) {
            path += ".png";
        }
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(texture.withPath(path));
        if (resource.isEmpty()) {
            LOGGER.warn("[bake] texture {} not found", texture);
            return false;
        }
        // Opening the stream is the only check made; the image is not decoded.
        try (InputStream ignored = resource.get().open()) {
            return true;
        } catch (IOException e) {
            LOGGER.warn("[bake] texture {} cannot be read: {}", texture, e.toString());
            return false;
        }
    }

    private static void bakeCube(Quads quads, Model.Cube cube, float textureWidth, float textureHeight) {
        Vector3fc origin = cube.origin();
        Vector3fc size = cube.size();
        float inflate = cube.inflate();
        // Inflation grows the box on every side. Example: origin 0, size 1 and inflate 0.1 span
        // -0.1 to 1.1.
        float[] min = {origin.x() - inflate, origin.y() - inflate, origin.z() - inflate};
        float[] max = {origin.x() + size.x() + inflate, origin.y() + size.y() + inflate, origin.z() + size.z() + inflate};
        Vector3fc pivot = cube.pivot();
        Vector3fc rotation = cube.rotation();
        // turns about the cube's own pivot
        Matrix4f transform = new Matrix4f().translate(pivot).rotateZYX(rotation.z(), rotation.y(), rotation.x())
                .translate(-pivot.x(), -pivot.y(), -pivot.z());
        // Without box UV, per-face UVs come from cube.faces(), and faces missing there are
        // skipped.
        Vector2fc boxUv = cube.boxUv();
        for (FaceSpec face : FACES) {
            float[] rect;
            int side = face.side();
            int uSign = face.uSign();
            if (boxUv != null) {
                // Sizes are multiplied by 16 to get texture pixels. Example: an 8x12x4-pixel cube
                // at box UV (16, 16) gets the north rectangle (20, 20, 8, 12).
                rect = boxRect(face.name(), boxUv.x(), boxUv.y(), size.x() * 16, size.y() * 16, size.z() * 16);
            } else {
                Model.Face uv = cube.faces().get(face.name());
                if (uv == null) continue;
                rect = new float[]{uv.u(), uv.v(), uv.uSize(), uv.vSize()};
            }
            // the importer mirrored the cube in x; a box uv cube's own mirror flips it back
            if (boxUv == null || !cube.mirror()) {
                // Example: "east" (axis 0, side -1) is placed on the max-x side after the flip.
                // For "up", whose u runs along x, the u direction is reversed.
                side = face.axis() == 0 ? -side : side;
                uSign = face.uAxis() == 0 ? -uSign : uSign;
            }
            // transformDirection ignores the translation, so only the pivot rotation turns the
            // normal.
            Vector3f normal = transform.transformDirection(axis(face.axis(), side), new Vector3f()).normalize();
            // corners in (u, v) steps; wound counter-clockwise seen from outside
            int[][] corners = axis(face.vAxis(), face.vSign()).cross(axis(face.uAxis(), uSign)).dot(axis(face.axis(), side)) > 0
                    ? new int[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}}
                    : new int[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            // The order is picked by testing whether v × u points along the outward axis. Example,
            // for the flipped up face: u runs along -x and v along -z, so v × u = z × x = +y, the
            // dot product is positive, and the first order is used.
            for (int[] corner : corners) {
                Vector3f p = new Vector3f();
                // The face plane lies on the box's max coordinate for a positive side and on its
                // min coordinate otherwise.
                p.setComponent(face.axis(), side > 0 ? max[face.axis()] : min[face.axis()]);
                // Corner u 0 lands on min when uSign is positive and on max otherwise, so u grows
                // in the uSign direction. The v coordinate works the same way.
                p.setComponent(face.uAxis(), (uSign > 0) == (corner[0] == 0) ? min[face.uAxis()] : max[face.uAxis()]);
                p.setComponent(face.vAxis(), (face.vSign() > 0) == (corner[1] == 0) ? min[face.vAxis()] : max[face.vAxis()]);
                // Rotates the corner about the cube pivot in place.
                transform.transformPosition(p);
                // Example: rect (20, 20, 8, 12) on a 64x64 texture gives corner (1, 1) the UV
                // (28/64, 32/64).
                quads.add(p, normal, (rect[0] + corner[0] * rect[2]) / textureWidth,
                        (rect[1] + corner[1] * rect[3]) / textureHeight);
            }
        }
    }

    /** A face's box uv rectangle (u, v, width, height) in texture pixels. */
    private static float[] boxRect(String face, float u, float v, float x, float y, float z) {
        // Box-UV layout: the top row at v holds up, then down, each x wide and z tall, starting
        // after z. The second row at v + z holds east, north, west and south.
        return switch (face) {
            case "up" -> new float[]{u + z, v, x, z};
            case "down" -> new float[]{u + z + x, v, x, z};
            case "east" -> new float[]{u, v + z, z, y};
            case "north" -> new float[]{u + z, v + z, x, y};
            case "west" -> new float[]{u + z + x, v + z, z, y};
            default -> new float[]{u + 2 * z + x, v + z, x, y};
        };
    }

    private static Vector3f axis(int axis, int sign) {
        return new Vector3f().setComponent(axis, sign);
    }

    private static final class Quads {
        private final FloatArrayList position = new FloatArrayList();
        private final FloatArrayList normal = new FloatArrayList();
        private final FloatArrayList u = new FloatArrayList();
        private final FloatArrayList v = new FloatArrayList();

        /**
         * The four lists are parallel, so vertex i uses the same index in each.
         */
        void add(Vector3fc p, Vector3fc n, float u, float v) {
            position.add(p.x());
            position.add(p.y());
            position.add(p.z());
            normal.add(n.x());
            normal.add(n.y());
            normal.add(n.z());
            this.u.add(u);
            this.v.add(v);
        }

        /** Two-sided adds each quad again, reversed, with the normal negated. */
        BakedModel.BakedBone toBone(boolean twoSided) {
            // There is one u per vertex, so front is the vertex count.
            int front = u.size();
            int count = twoSided ? front * 2 : front;
            float[] pos = new float[count * 3];
            float[] nrm = new float[count * 3];
            float[] us = new float[count];
            float[] vs = new float[count];
            for (int i = 0; i < count; i++) {
                // Back copies read each quad in reverse order, which flips the winding. Example
                // with front 8: i 8 reads 3, i 9 reads 2, i 11 reads 0 and i 12 reads 7.
                int src = i < front ? i : (i - front) / 4 * 4 + 3 - (i - front) % 4;
                float sign = i < front ? 1 : -1;
                for (int c = 0; c < 3; c++) {
                    pos[i * 3 + c] = position.getFloat(src * 3 + c);
                    nrm[i * 3 + c] = sign * normal.getFloat(src * 3 + c);
                }
                us[i] = u.getFloat(src);
                vs[i] = v.getFloat(src);
            }
            // vertexSize is count, so the two-sided variant reports twice the front count.
            return new BakedModel.BakedBone(pos, nrm, us, vs, count);
        }
    }
}
