/*
 * Exercises the Molang parser and evaluator through MolangValue.parse and a MolangScope. The tests
 * cover precedence and associativity, ternaries and null coalescing, degree-based math functions,
 * statements with return, temp variables, namespaces registered at run time, and syntax errors.
 * One test also checks how AttachablePolicy turns a held_item_scale expression into a scale.
 */
package io.github.tt432.eyelib.molang;

import com.google.gson.JsonPrimitive;
import io.github.tt432.eyelib.client.entity.AttachablePolicy;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.molang.mapping.api.MolangNamespaces;
import io.github.tt432.eyelib.molang.type.MolangObject;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MolangValueTest {
    /**
     * Parses the source anew on each call; variables persist only through the scope passed in.
     */
    private static float eval(String source, MolangScope scope) {
        return MolangValue.parse(source).eval(scope);
    }

    /**
     * Entity with empty maps, no scripts, and a scale expression parsed from a JSON string, which
     * is what heldItemScale reads here.
     */
    private static BrClientEntity withScale(String scale) {
        return new BrClientEntity("minecraft:test", Map.of(), Map.of(), Map.of(), Map.of(), List.of(), Map.of(),
                Optional.empty(), new BrClientEntity.Toggles(true, false, false, MolangValue.fromJson(new JsonPrimitive(scale))));
    }

    @Test
    void heldItemScaleExpressionScalesOrFallsBackToOne() {
        MolangScope scope = new MolangScope();
        scope.set("variable.size", 2F);
        // v.size is 2, so 2 * 0.25 = 0.5 is used as is.
        assertEquals(0.5F, AttachablePolicy.heldItemScale(withScale("v.size * 0.25"), scope));
        // A result of 0, a negative result and the NaN from sqrt(-1) all fall back to 1.
        assertEquals(1F, AttachablePolicy.heldItemScale(withScale("v.size - 2"), scope));
        assertEquals(1F, AttachablePolicy.heldItemScale(withScale("-v.size"), scope));
        assertEquals(1F, AttachablePolicy.heldItemScale(withScale("math.sqrt(-1)"), scope));
    }

    @Test
    void preAnimationScriptSetsVariablesThatExpressionsRead() {
        MolangScope scope = new MolangScope();
        scope.set("query.ground_speed", 1.5F);
        // t.k = 3, so v.Walk = 3 + 1.5 * 2 = 6. q.is_sitting is unset and reads as false, which
        // picks -1.
        BrClientEntity.Scripts scripts = new BrClientEntity.Scripts(MolangValue.parse(
                "t.k = 3; v.Walk = t.k + q.ground_speed * 2; v.sit = q.is_sitting ? 1 : -1;"), List.of());
        scripts.pre_animation().eval(scope);
        // Written as v.Walk and read as variable.walk: names ignore case, and v is short for
        // variable.
        assertEquals(6F, eval("variable.walk", scope));
        assertEquals(-1F, eval("v.sit", scope));
        // temps do not outlive the evaluation that set them
        assertEquals(-1F, eval("return t.k ?? -1;", scope));
        // The next call no longer sees t.q, so it reads 0 there and the sum is 1.
        eval("t.q = 3", scope);
        assertEquals(1F, eval("t.q + 1", scope));
    }

    /**
     * An object that is not a number and reads as 0, so equality must tell two of them apart by
     * something other than asFloat.
     */
    private record Text(String asString) implements MolangObject {
        public float asFloat() { return 0F; }
        public boolean asBoolean() { return true; }
        public boolean isNumber() { return false; }
    }

    @Test
    void registeredNamespaceReachesExpressions() {
        MolangObject level = new MolangObject() {
            public float asFloat() { return 4F; }
            public boolean asBoolean() { return true; }
            public String asString() { return "four"; }
            public boolean isNumber() { return true; }
        };
        try (MolangNamespaces.Registration r = MolangNamespaces.register("query.test_mod",
                (scope, path) -> path.equals("level") ? level : path.startsWith("fruit") ? new Text(path.substring(5)) : null)) {
            MolangScope scope = new MolangScope();
            // Namespace and path match regardless of case.
            assertEquals(5F, eval("Q.Test_Mod.level + 1", scope));
            // The resolver returns null for other, so ?? takes 7; for level it does not.
            assertEquals(7F, eval("q.test_mod.other ?? 7", scope));
            assertEquals(4F, eval("q.test_mod.level ?? 7", scope));
            // The resolver sees only the path, not the call's arguments; the string literal
            // matches the object's text four.
            assertEquals(1F, eval("q.test_mod.level('slot', 0) == 'four'", scope));
            // objects compare as objects, not as their numbers
            assertEquals(0F, eval("q.test_mod.fruitapple == q.test_mod.fruitpear", scope));
            // fruitapple and fruitpear both read 0 as numbers, yet == gave 0 above and != gives 1.
            assertEquals(1F, eval("q.test_mod.fruitapple != q.test_mod.fruitpear", scope));
        }
        // After the registration is closed, the same path evaluates to 0.
        assertEquals(0F, eval("q.test_mod.level", new MolangScope()));
    }

    @Test
    void operatorsTernaryCoalesceAndMath() {
        MolangScope scope = new MolangScope();
        // 7 shows that * binds tighter than +; the next two results of 1 show that - and / group
        // to the left.
        assertEquals(7F, eval("1 + 2 * 3", scope));
        assertEquals(1F, eval("5 - 3 - 1", scope));
        assertEquals(1F, eval("8 / 4 / 2", scope));
        assertEquals(6F, eval("-2 * -(1 + 2)", scope));
        assertEquals(1F, eval("1 < 2 && 3 >= 4 || !0", scope));
        // The ternary groups to the right: 0 ? 1 : (0 ? 2 : 3).
        assertEquals(3F, eval("0 ? 1 : 0 ? 2 : 3", scope));
        // Without a colon, the false branch gives 0.
        assertEquals(0F, eval("0 ? 5", scope));
        // ?? binds looser than +, so the unset v.a takes 4 + 5.
        assertEquals(9F, eval("v.a ?? 4 + 5", scope));
        assertEquals(2F, eval("v.a = 2; return v.a ?? 9;", scope));
        assertEquals(5F, eval("v.a > 1 ? { return 5; }; return 1;", scope));
        // Trigonometry works in degrees for both input and output.
        assertEquals(1F, eval("math.sin(90)", scope), 1e-6F);
        assertEquals(45F, eval("math.atan2(1, 1)", scope), 1e-4F);
        assertEquals(60F, eval("math.acos(0.5)", scope), 1e-4F);
        // lerprotate goes the short way round: halfway from 350 to 10 is 360, not 180.
        assertEquals(360F, eval("math.lerprotate(350, 10, 0.5)", scope));
        assertEquals(2F, eval("math.clamp(5, 0, 2) * math.lerp(0, 2, 0.5)", scope));
    }

    @Test
    void syntaxErrorsNamePosition() {
        // Each case must throw with a position in the message: a cut-off expression, an unclosed
        // paren or brace, two values in a row, an unknown function, a wrong argument count, and
        // assignment to a literal.
        for (String bad : new String[]{"1 +", "(1", "1 2", "{v.a = 1;", "math.nope(1)", "math.sin(1, 2)", "1 = 2"}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> MolangValue.parse(bad));
            assertTrue(e.getMessage().contains(" at "), e.getMessage());
        }
    }
}
