/*
 * Compiles Molang source once into a tree of Node closures, which eval walks against a
 * MolangScope. Parser is a recursive-descent reader whose rules go from statements through the
 * ternary, ??, six binary precedence levels, unary and primary, and each rule returns a closure
 * over the nodes it read. A return inside braces is carried outward by ReturnSignal and caught at
 * the program's root. String literals and namespace objects matter only in == and != tests, and
 * everywhere else values are floats.
 */
package io.github.tt432.eyelib.molang;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import io.github.tt432.eyelib.molang.mapping.api.MolangNamespaces;
import io.github.tt432.eyelib.molang.type.MolangObject;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.jspecify.annotations.Nullable;

/**
 * A Molang expression or statement list, parsed once into a node tree. A statement list gives its
 * {@code return} value, else 0; temps last for one evaluation; unknown names go to
 * {@link MolangNamespaces}, else read 0. Trig works in degrees.
 */
public final class MolangValue {
    /**
     * These shared nodes serve as the true and false literals, the missing ternary branch and the
     * default fallback for names.
     */
    private static final Node ZERO_NODE = scope -> 0F;
    private static final Node ONE_NODE = scope -> 1F;

    /**
     * Because constant uses Float.toString, ZERO's source is "0.0". Equality compares source text,
     * so parse("0") evaluates the same but is not equal to ZERO.
     */
    public static final MolangValue ZERO = constant(0F);
    public static final MolangValue ONE = constant(1F);

    /**
     * source is used only by equals, hashCode and toString, while evaluation uses only root.
     */
    private final String source;
    private final Node root;

    private MolangValue(String source, Node root) {
        this.source = source;
        this.root = root;
    }

    /** A syntax error throws IllegalArgumentException with its position. */
    public static MolangValue parse(String source) {
        // Parsing is eager, so syntax errors surface at construction and never during eval.
        return new MolangValue(source, new Parser(source).program());
    }

    public static MolangValue constant(float value) {
        // For example, constant(1.5F) has source "1.5" and evaluates to 1.5 in any scope.
        return new MolangValue(Float.toString(value), scope -> value);
    }

    /** A string is parsed, a number is a constant, a boolean is 1 or 0, null is {@link #ZERO}. */
    public static MolangValue fromJson(@Nullable JsonElement json) {
        // A JSON null and a missing element both give ZERO.
        if (json == null || json.isJsonNull()) return ZERO;
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean() ? ONE : ZERO;
            // A JSON number 1 becomes a constant, while a JSON string "1" is parsed as Molang.
            // Arrays and objects fall through to the exception.
            return primitive.isNumber() ? constant(primitive.getAsFloat()) : parse(primitive.getAsString());
        }
        throw new IllegalArgumentException("Molang value must be a string, number or boolean: " + json);
    }

    public float eval(MolangScope scope) {
        try {
            // Temps are cleared in finally, so they are gone even after an exception. Variables
            // stay in the scope across calls.
            return root.eval(scope);
        } finally {
            scope.clearTemps();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two values are equal exactly when their source texts match, however each was built.
        return o instanceof MolangValue other && source.equals(other.source);
    }

    @Override
    public int hashCode() {
        // Hashing the source keeps hashCode consistent with equals.
        return source.hashCode();
    }

    @Override
    public String toString() {
        return source;
    }

    private interface Node {
        float eval(MolangScope scope);
    }

    /** A normalised name: the scope first, then the registered namespaces. */
    private record Name(String id) implements Node {
        @Override
        public float eval(MolangScope scope) {
            // A name unknown to both the scope and the namespaces reads as 0.
            return valueOr(scope, ZERO_NODE);
        }

        float valueOr(MolangScope scope, Node fallback) {
            // The slot is temps for temp.* names and variables otherwise. containsKey is used
            // rather than the value, so a variable explicitly set to 0 still shadows a namespace.
            Object2FloatMap<String> slot = scope.slot(id);
            if (slot.containsKey(id)) return slot.getFloat(id);
            MolangObject resolved = MolangNamespaces.resolve(scope, id);
            // fallback is ZERO_NODE for a plain read and the right side of ?? for coalescing.
            return resolved != null ? resolved.asFloat() : fallback.eval(scope);
        }

        /** The object a namespace gives; null when the scope holds the name. */
        @Nullable MolangObject object(MolangScope scope) {
            // Returning null for scope-held names makes comparisons of scope variables fall back
            // to numbers.
            return scope.slot(id).containsKey(id) ? null : MolangNamespaces.resolve(scope, id);
        }

        /** The text a namespace gives; null when the scope holds the name. */
        @Nullable String text(MolangScope scope) {
            MolangObject resolved = object(scope);
            return resolved != null ? resolved.asString() : null;
        }
    }

    /** A string literal: 0 as a number, compared by text. */
    private record Str(String text) implements Node {
        @Override
        public float eval(MolangScope scope) {
            // Str reads as 0 everywhere except in == and != against it, which operator compiles to
            // a text comparison.
            return 0F;
        }
    }

    private record Assign(String id, Node value) implements Node {
        @Override
        public float eval(MolangScope scope) {
            // The value is computed before it is stored and is also returned, so "v.a = 3" as a
            // whole program evaluates to 3.
            float v = value.eval(scope);
            scope.slot(id).put(id, v);
            return v;
        }
    }

    private record Return(Node value) implements Node {
        @Override
        public float eval(MolangScope scope) {
            // Return only evaluates its operand. Ending the statement list is run's job, since run
            // checks for Return nodes.
            return value.eval(scope);
        }
    }

    /** Carries a return value out of nested braces. */
    private static final class ReturnSignal extends RuntimeException {
        final float value;

        ReturnSignal(float value) {
            // Disabling suppression and the writable stack trace makes this exception cheap to
            // throw as plain control flow. It is caught only in catchReturn.
            super(null, null, false, false);
            this.value = value;
        }
    }

    /**
     * Statements run in order, and the first Return in this body stops it. The top level returns
     * the value directly, while a brace block throws it so that the value crosses any nesting up
     * to the program root. A body without a return yields 0.
     */
    private static float run(Node[] body, MolangScope scope, boolean top) {
        for (Node node : body) {
            if (node instanceof Return ret) {
                float value = ret.eval(scope);
                if (top) return value;
                throw new ReturnSignal(value);
            }
            node.eval(scope);
        }
        return 0F;
    }

    private static float random(float low, float high) {
        // Uniform in [low, high). For random(2, 4) the result is 2 plus a fraction of 2, and with
        // high below low it falls between them counting down from low.
        return low + ThreadLocalRandom.current().nextFloat() * (high - low);
    }

    /** Recursive descent; each rule returns the node it read. */
    private static final class Parser {
        // loosest first; longer operators before their prefixes
        private static final String[][] LEVELS = {{"||"}, {"&&"}, {"==", "!="}, {"<=", ">=", "<", ">"}, {"+", "-"}, {"*", "/"}};

        private final String src;
        private int pos;
        /**
         * Set once a return appears inside braces, so that even a single-expression program is
         * wrapped to catch the signal.
         */
        private boolean nestedReturn;

        Parser(String src) {
            this.src = src;
        }

        /**
         * For example, "1 + 2" returns 3. "1 + 2;" and "v.a = 1; v.b = 2" return 0, and "return 5"
         * or "v.a = 1; return v.a" return the returned value. An empty source gives an empty list
         * and therefore 0.
         */
        Node program() {
            List<Node> body = new ArrayList<>();
            boolean list = statements(body, false);
            if (!list && body.size() == 1 && !(body.get(0) instanceof Return)) {
                Node single = body.get(0);
                // In "v.a > 0 ? { return 3; } : 1" the signal from the brace block turns into the
                // program's value 3.
                return nestedReturn ? scope -> catchReturn(single, scope) : single;
            }
            Node[] stmts = body.toArray(new Node[0]);
            return scope -> catchReturn(s -> run(stmts, s, true), scope);
        }

        private static float catchReturn(Node node, MolangScope scope) {
            try {
                return node.eval(scope);
            } catch (ReturnSignal signal) {
                return signal.value;
            }
        }

        /** Reads statements to the end or the closing brace; true when a ';' was seen. */
        private boolean statements(List<Node> body, boolean braces) {
            // Empty statements such as ";;" are skipped but still mark the text as a list.
            boolean separated = false;
            while (true) {
                skip();
                if (pos == src.length()) {
                    // Reaching the end inside braces throws, while at top level it ends the
                    // program normally.
                    if (braces) throw error(pos, "expected '}'");
                    return separated;
                }
                if (braces && peek('}')) {
                    pos++;
                    return separated;
                }
                if (eat(";")) {
                    separated = true;
                    continue;
                }
                body.add(statement(braces));
                skip();
                // A statement must be followed by ';' unless the source or the block ends right
                // after it, so the last statement may omit ';'.
                if (pos < src.length() && !(braces && peek('}'))) {
                    expect(";");
                    separated = true;
                }
            }
        }

        private Node statement(boolean nested) {
            int start = pos;
            // identifier lower-cases its result, so RETURN also matches. If the word read is
            // anything else, pos is rewound and the text is reparsed as an expression.
            if ("return".equals(identifier())) {
                nestedReturn |= nested;
                return new Return(expression());
            }
            pos = start;
            Node target = expression();
            // The target has already been parsed as an expression, so only a lone '=' marks an
            // assignment. "v.a = v.b = 1" fails at the second '=' because ';' is expected there.
            if (!eatSingle('=')) return target;
            if (!(target instanceof Name name)) throw error(start, "only a name can be assigned");
            // Assignment uses the Name's normalised id, so "v.x = 1" stores under variable.x.
            return new Assign(name.id(), expression());
        }

        private Node expression() {
            Node cond = coalesce();
            if (!eatSingle('?')) return cond;
            // Both branches recurse into expression, so "a ? b : c ? d : e" groups to the right.
            Node then = expression();
            // without ':' a false condition gives 0
            Node otherwise = eat(":") ? expression() : ZERO_NODE;
            // Any non-zero condition counts as true, and only the chosen branch is evaluated.
            return scope -> cond.eval(scope) != 0F ? then.eval(scope) : otherwise.eval(scope);
        }

        private Node coalesce() {
            Node left = binary(0);
            if (!eat("??")) return left;
            // Recursing makes ?? right-associative. Only a Name on the left gets the right side as
            // its fallback, and for any other left side the right side is parsed but the left side
            // is returned unchanged.
            Node right = coalesce();
            return left instanceof Name name ? scope -> name.valueOr(scope, right) : left;
        }

        /**
         * Operands come from the next tighter level, so LEVELS[0] binds loosest and unary binds
         * tightest. The loop makes each level left-associative, so "8 - 2 - 1" is (8 - 2) - 1 = 5.
         */
        private Node binary(int level) {
            if (level == LEVELS.length) return unary();
            Node left = binary(level + 1);
            next:
            while (true) {
                for (String op : LEVELS[level]) {
                    // The labelled continue restarts the scan over this level's operators after
                    // every match.
                    if (eat(op)) {
                        left = operator(op, left, binary(level + 1));
                        continue next;
                    }
                }
                return left;
            }
        }

        private static Node operator(String op, Node a, Node b) {
            // For q.foo == 'bar', the name's text comes from its namespace. If the scope holds the
            // name, the text is null and the test fails, giving 0 for == and 1 for !=.
            if ((op.equals("==") || op.equals("!=")) && (a instanceof Str || b instanceof Str)) {
                // a string literal against the other side's text
                String literal = ((Str) (a instanceof Str ? a : b)).text();
                Node other = a instanceof Str ? b : a;
                boolean equal = op.equals("==");
                return s -> {
                    String text = other instanceof Str o ? o.text() : other instanceof Name n ? n.text(s) : null;
                    return literal.equals(text) == equal ? 1F : 0F;
                };
            }
            // Two names compare through equalsF or nEqualsF only when both resolve through
            // namespaces. Otherwise the comparison is numeric.
            if ((op.equals("==") || op.equals("!=")) && a instanceof Name x && b instanceof Name y) {
                // two objects that namespaces resolved compare as objects
                boolean equal = op.equals("==");
                return s -> {
                    MolangObject p = x.object(s), q = y.object(s);
                    if (p != null && q != null) return equal ? p.equalsF(q) : p.nEqualsF(q);
                    // a side already resolved is not looked up again
                    return ((p != null ? p.asFloat() : a.eval(s)) == (q != null ? q.asFloat() : b.eval(s))) == equal ? 1F : 0F;
                };
            }
            return switch (op) {
                // || and && evaluate b only when a does not decide the result, and they yield 1 or
                // 0.
                case "||" -> s -> a.eval(s) != 0F || b.eval(s) != 0F ? 1F : 0F;
                case "&&" -> s -> a.eval(s) != 0F && b.eval(s) != 0F ? 1F : 0F;
                case "==" -> s -> a.eval(s) == b.eval(s) ? 1F : 0F;
                case "!=" -> s -> a.eval(s) != b.eval(s) ? 1F : 0F;
                case "<=" -> s -> a.eval(s) <= b.eval(s) ? 1F : 0F;
                case ">=" -> s -> a.eval(s) >= b.eval(s) ? 1F : 0F;
                case "<" -> s -> a.eval(s) < b.eval(s) ? 1F : 0F;
                case ">" -> s -> a.eval(s) > b.eval(s) ? 1F : 0F;
                case "+" -> s -> a.eval(s) + b.eval(s);
                case "-" -> s -> a.eval(s) - b.eval(s);
                case "*" -> s -> a.eval(s) * b.eval(s);
                // Float division never throws, so dividing by 0 gives an infinity or NaN.
                default -> s -> a.eval(s) / b.eval(s);
            };
        }

        /**
         * Prefix operators nest, so "--1" is 1 and "!!x" turns any non-zero value into 1. They
         * bind tighter than every binary operator, so "-2 * 3" is (-2) * 3.
         */
        private Node unary() {
            if (eat("-")) {
                Node n = unary();
                return s -> -n.eval(s);
            }
            if (eat("!")) {
                Node n = unary();
                return s -> n.eval(s) == 0F ? 1F : 0F;
            }
            return primary();
        }

        private Node primary() {
            skip();
            int start = pos;
            if (pos == src.length()) throw error(pos, "unexpected end");
            char c = src.charAt(pos);
            if (c == '(') {
                pos++;
                Node inner = expression();
                // Parentheses only group, with no node of their own.
                expect(")");
                return inner;
            }
            if (c == '{') {
                pos++;
                List<Node> body = new ArrayList<>();
                // A brace block is an expression that yields 0 unless it returns. A return inside
                // it ends the whole program, so "v.a = 1; { return 7; }; return 2" evaluates to 7.
                statements(body, true);
                Node[] stmts = body.toArray(new Node[0]);
                return s -> run(stmts, s, false);
            }
            if (c == '\'') {
                // There are no escapes, so the literal ends at the next quote: 'abc' becomes
                // Str("abc").
                int end = src.indexOf('\'', pos + 1);
                if (end < 0) throw error(pos, "unclosed string");
                pos = end + 1;
                return new Str(src.substring(start + 1, end));
            }
            if (Character.isDigit(c) || c == '.') {
                while (Character.isDigit(at()) || at() == '.') pos++;
                float value;
                try {
                    // Digits and dots are read greedily, so ".5" works while "." or "1.2.3" fail
                    // as a bad number. A leading minus comes from unary.
                    value = Float.parseFloat(src.substring(start, pos));
                } catch (NumberFormatException e) {
                    throw error(start, "bad number");
                }
                // A trailing f or F is skipped, so "0.5f" reads as 0.5.
                if (peek('f') || peek('F')) pos++;
                return s -> value;
            }
            String id = identifier();
            if (id == null) throw error(start, "unexpected '" + c + "'");
            // These checks run after lower-casing, so TRUE and False are also literals.
            if (id.equals("true")) return ONE_NODE;
            if (id.equals("false")) return ZERO_NODE;
            // null means no parentheses, while an empty list means "()". math.pi accepts both
            // forms.
            List<Node> args = null;
            if (eat("(")) {
                args = new ArrayList<>();
                if (!eat(")")) {
                    do {
                        args.add(expression());
                    } while (eat(","));
                    expect(")");
                }
            }
            // Every identifier starting with math. is handled by math and never becomes a Name.
            if (id.startsWith("math.")) return math(id.substring(5), args, start);
            // other calls resolve by name; their arguments are ignored
            return new Name(MolangScope.normalise(id));
        }

        /**
         * Unknown functions and wrong argument counts fail at parse time. For example,
         * "math.min(1)" throws, naming the expected 2 arguments.
         */
        private Node math(String fn, @Nullable List<Node> args, int at) {
            if (args == null && fn.equals("pi")) return s -> (float) Math.PI;
            int arity = switch (fn) {
                case "pi" -> 0;
                case "sin", "cos", "asin", "acos", "atan", "abs", "floor", "ceil", "round", "trunc", "sqrt", "exp", "ln" -> 1;
                case "atan2", "min", "max", "pow", "mod", "random", "random_integer" -> 2;
                case "clamp", "lerp", "lerprotate", "die_roll" -> 3;
                default -> throw error(at, "unknown function math." + fn);
            };
            if (args == null || args.size() != arity) throw error(at, "math." + fn + " takes " + arity + " arguments");
            // Unused operand slots are filled with ZERO_NODE so that each lambda can capture a, b
            // and c.
            Node a = arity > 0 ? args.get(0) : ZERO_NODE;
            Node b = arity > 1 ? args.get(1) : ZERO_NODE;
            Node c = arity > 2 ? args.get(2) : ZERO_NODE;
            return switch (fn) {
                case "pi" -> s -> (float) Math.PI;
                // Arguments are taken in degrees, so math.sin(90) is 1.
                case "sin" -> s -> (float) Math.sin(Math.toRadians(a.eval(s)));
                case "cos" -> s -> (float) Math.cos(Math.toRadians(a.eval(s)));
                // The inverse functions return degrees, so math.asin(1) is 90.
                case "asin" -> s -> (float) Math.toDegrees(Math.asin(a.eval(s)));
                case "acos" -> s -> (float) Math.toDegrees(Math.acos(a.eval(s)));
                case "atan" -> s -> (float) Math.toDegrees(Math.atan(a.eval(s)));
                case "atan2" -> s -> (float) Math.toDegrees(Math.atan2(a.eval(s), b.eval(s)));
                case "abs" -> s -> Math.abs(a.eval(s));
                case "floor" -> s -> (float) Math.floor(a.eval(s));
                case "ceil" -> s -> (float) Math.ceil(a.eval(s));
                // Halves round upward: 2.5 gives 3 and -2.5 gives -2.
                case "round" -> s -> (float) Math.floor(a.eval(s) + 0.5);
                // Truncation is toward zero, so -2.7 gives -2 and 2.7 gives 2.
                case "trunc" -> s -> {
                    float v = a.eval(s);
                    return (float) (v < 0F ? Math.ceil(v) : Math.floor(v));
                };
                case "sqrt" -> s -> (float) Math.sqrt(a.eval(s));
                case "exp" -> s -> (float) Math.exp(a.eval(s));
                case "ln" -> s -> (float) Math.log(a.eval(s));
                case "min" -> s -> Math.min(a.eval(s), b.eval(s));
                case "max" -> s -> Math.max(a.eval(s), b.eval(s));
                case "pow" -> s -> (float) Math.pow(a.eval(s), b.eval(s));
                // Java's % keeps the dividend's sign, so mod(-7, 3) is -1.
                case "mod" -> s -> a.eval(s) % b.eval(s);
                case "random" -> s -> random(a.eval(s), b.eval(s));
                case "random_integer" -> s -> {
                    // both ends included
                    int low = Math.round(a.eval(s));
                    int high = Math.round(b.eval(s));
                    // For arguments (1, 3) the result is 1 + nextInt(3), one of 1, 2 or 3. When
                    // high is at or below low, the result is just low.
                    return high <= low ? low : low + ThreadLocalRandom.current().nextInt(high - low + 1);
                };
                // The arguments are value, min and max. clamp(5, 0, 3) is max(0, min(3, 5)) = 3,
                // and when min exceeds max the result is min.
                case "clamp" -> s -> Math.max(b.eval(s), Math.min(c.eval(s), a.eval(s)));
                case "lerp" -> s -> {
                    float from = a.eval(s);
                    // t is not clamped. lerp(0, 10, 0.5) is 5, and t = 2 gives 20.
                    return from + (b.eval(s) - from) * c.eval(s);
                };
                case "lerprotate" -> s -> {
                    // the shorter way round
                    float from = a.eval(s);
                    // The difference is wrapped into [-180, 180) before scaling, and the result
                    // itself is not wrapped. From 350 to 10 with t = 1, the difference of -340
                    // becomes 20 and the result is 370.
                    return from + (((b.eval(s) - from) % 360F + 540F) % 360F - 180F) * c.eval(s);
                };
                default -> s -> {
                    // die_roll(count, low, high): the sum of count rolls
                    int count = (int) a.eval(s);
                    float low = b.eval(s);
                    float high = c.eval(s);
                    float sum = 0F;
                    for (int i = 0; i < count; i++) {
                        sum += random(low, high);
                    }
                    return sum;
                };
            };
        }

        private @Nullable String identifier() {
            skip();
            int start = pos;
            // Nothing is consumed when no letter or underscore starts here, apart from the
            // whitespace already skipped.
            if (!(Character.isLetter(at()) || at() == '_')) return null;
            while (Character.isLetterOrDigit(at()) || at() == '_' || at() == '.') pos++;
            // Dots are part of the identifier, so "Q.Foo" is read whole as "q.foo" and "math.sin"
            // as one name.
            return src.substring(start, pos).toLowerCase(Locale.ROOT);
        }

        /** The current char, 0 at the end. */
        private char at() {
            // The 0 char is not a letter, digit, dot or whitespace, so every scanning loop stops
            // at the end without its own bounds check.
            return pos < src.length() ? src.charAt(pos) : 0;
        }

        private void skip() {
            while (Character.isWhitespace(at())) pos++;
        }

        private boolean peek(char c) {
            return pos < src.length() && src.charAt(pos) == c;
        }

        private boolean eat(String token) {
            skip();
            // Only the exact prefix is matched, with no word-boundary check.
            if (!src.startsWith(token, pos)) return false;
            pos += token.length();
            return true;
        }

        /** Eats {@code c} unless it is doubled ({@code ??}, {@code ==}). */
        private boolean eatSingle(char c) {
            skip();
            if (!peek(c) || src.startsWith(c + "" + c, pos)) return false;
            pos++;
            return true;
        }

        private void expect(String token) {
            if (!eat(token)) throw error(pos, "expected '" + token + "'");
        }

        private IllegalArgumentException error(int at, String message) {
            // The message carries the index into the source along with the whole source. The
            // exception is returned so that callers can write throw error(...).
            return new IllegalArgumentException("Molang syntax error at " + at + " in '" + src + "': " + message);
        }
    }
}
