/*
 * Reads one Bedrock geometry file and checks the imported Model: bone nesting, cube and locator
 * units, and the pose helpers that resolve bones and locators through their parents. Single quotes
 * are turned into double quotes before parsing. leftLeg names a parent that does not exist, and
 * the proxy audit is expected to report bindings with no matching bone.
 */
package io.github.tt432.eyelib.model;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.client.render.ProxyAttachments;

import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class GeometryImporterTest {
    /**
     * get(0) takes the first and only geometry in the file's array.
     */
    private static final Model MODEL = GeometryImporter.read(JsonParser.parseString("""
            {'format_version': '1.12.0', 'minecraft:geometry': [{
              'description': {'identifier': 'geometry.t', 'texture_width': 64, 'texture_height': 32},
              'bones': [
                {'name': 'body', 'pivot': [0, 24, 0], 'mirror': true,
                 'cubes': [{'origin': [-4, 12, -2], 'size': [6, 12, 4], 'uv': [16, 16]}]},
                {'name': 'head', 'parent': 'body', 'pivot': [0, 24, 0], 'locators': {'lead': [1, 20, -6]},
                 'cubes': [{'origin': [-4, 24, -4], 'size': [8, 8, 8], 'uv': {'north': {'uv': [8, 8], 'uv_size': [8, 8]}}}]},
                {'name': 'rightArm', 'parent': 'body', 'pivot': [0, 24, 0], 'rotation': [45, 0, 0]},
                {'name': 'rightHand', 'parent': 'rightArm', 'pivot': [0, 12, 0],
                 'locators': {'hold': {'offset': [0, 12, 0], 'rotation': [0, 90, 0]}}},
                {'name': 'leftLeg', 'parent': 'nothere'}]}]}
            """.replace('\'', '"')).getAsJsonObject()).get(0);

    /**
     * Ids are looked up by lower-case names here; for example, id("rightarm") finds the bone whose
     * name() stays rightArm.
     */
    private static int id(String name) {
        return GlobalBoneIdHandler.get(name);
    }

    private static void assertNear(Vector3f expected, Vector3f actual) {
        assertTrue(expected.equals(actual, 1e-5F), () -> "expected " + expected + " but was " + actual);
    }

    @Test
    void bonesNestAndProxyChainsResolve() {
        assertEquals("geometry.t", MODEL.name());
        // leftLeg's parent is missing, so it sits at top level after body, in file order.
        assertEquals(List.of(id("body"), id("leftleg")), List.copyOf(MODEL.toplevelBones().keySet()));
        Model.Bone body = MODEL.allBones().get(id("body"));
        assertEquals(List.of(id("head"), id("rightarm")), List.copyOf(body.children().keySet()));
        assertEquals("rightArm", body.children().get(id("rightarm")).name());
        assertTrue(body.children().get(id("rightarm")).children().containsKey(id("righthand")));
        assertEquals("lead", MODEL.locator().groupLocatorMap().get(id("body")).children().get(id("head"))
                .locators().get(0).name());

        // Each audit line names an attachment, its slot and its candidate bones joined by |, then
        // the bone found, or MISSING.
        List<String> audit = ProxyAttachments.audit(MODEL);
        assertTrue(audit.contains("eyelib:head_item slot=HEAD bind=head->head"), audit::toString);
        assertTrue(audit.contains("eyelib:held_item_main slot=MAINHAND bind=rightitem|righthand|righthandlocator->righthand"),
                audit::toString);
        assertTrue(audit.contains("eyelib:armor_feet slot=FEET bind=rightleg->MISSING (MISSING)"), audit::toString);
    }

    @Test
    void cubesAndLocatorsAreReadInBlocksMirroredInX() {
        Model.Cube box = MODEL.allBones().get(id("body")).cubes().get(0);
        // Origin in blocks, with x mirrored across the cube: x = -(-4 + 6) / 16 = -0.125, y = 12 /
        // 16 = 0.75, z = -2 / 16 = -0.125.
        assertNear(new Vector3f(-0.125F, 0.75F, -0.125F), new Vector3f(box.origin()));
        assertEquals(new Vector2f(16, 16), box.boxUv());
        // A box uv leaves the face map empty, and the bone's mirror flag reaches the cube.
        assertTrue(box.mirror() && box.faces().isEmpty());
        Model.Cube perFace = MODEL.allBones().get(id("head")).cubes().get(0);
        // Per-face uv sets no box uv; north's uv and uv_size become Face(8, 8, 8, 8).
        assertNull(perFace.boxUv());
        assertEquals(Map.of("north", new Model.Face(8, 8, 8, 8)), perFace.faces());
        var hold = MODEL.allBones().get(id("righthand")).locator().locators().get(0);
        // The offset (0, 12, 0) / 16 gives 0.75. The 90-degree rotation about y becomes -π/2
        // radians, its sign turned round along with the mirrored x.
        assertNear(new Vector3f(0, 0.75F, 0), new Vector3f(hold.offset()));
        assertNear(new Vector3f(0, (float) -Math.PI / 2, 0), new Vector3f(hold.rotation()));
    }

    @Test
    void childPoseFollowsRotatedParent() {
        // rest 45 degrees plus animated 45 degrees about X swing the hand back
        ModelRuntimeData data = new ModelRuntimeData();
        // -π/4 is the animated 45 degrees; the rest rotation of 45 degrees comes from the file.
        data.setRotation(id("rightarm"), (float) -Math.PI / 4, 0, 0);
        Matrix4f pose = ModelPoseTransforms.resolveBonePose(MODEL, data, id("righthand"), new Matrix4f()).orElseThrow();
        // The arm turns 90 degrees in all about its pivot at height 1.5, so a point 0.75 below the
        // pivot ends up 0.75 along -z at height 1.5.
        assertNear(new Vector3f(0, 1.5F, -0.75F), pose.transformPosition(new Vector3f(0, 0.75F, 0)));
        // nothere is not a bone, so the pose is empty.
        assertTrue(ModelPoseTransforms.resolveBonePose(MODEL, data, id("nothere"), new Matrix4f()).isEmpty());
    }

    @Test
    void namedLocatorResolves() {
        // lead is (1, 20, -6) / 16: x 0.0625 and y 1.25 as written, z turned round to 0.375.
        Matrix4f lead = ModelPoseTransforms.resolveLocatorPose(MODEL, ModelRuntimeData.EMPTY, "lead", new Matrix4f())
                .orElseThrow();
        // mirrored in x, then half a turn: the file's x stays, its z turns round
        assertNear(new Vector3f(0.0625F, 1.25F, 0.375F), lead.getTranslation(new Vector3f()));
        // An unknown locator name gives an empty result.
        assertTrue(ModelPoseTransforms.resolveLocatorPose(MODEL, ModelRuntimeData.EMPTY, "nope", new Matrix4f()).isEmpty());
    }
}
