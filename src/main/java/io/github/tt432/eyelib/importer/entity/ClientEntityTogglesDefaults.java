/*
 * Keeps a process-wide list of author overrides for toggle defaults, each tied to a Field
 * descriptor that carries a JSON key and a factory default. register appends an override and
 * returns a handle that removes it. of scans from the newest entry back and falls back to the
 * factory default. effective calls of for the four public fields to build a Toggles. Because
 * lookup picks the newest surviving entry, closing the latest override brings back the one
 * registered before it, not the factory default.
 */
package io.github.tt432.eyelib.importer.entity;

import io.github.tt432.eyelib.molang.MolangValue;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * client entity %toggles 缺省字段的作者可配置默认值注册表。
 *
 * <p>作者可配置的字段由 {@link Field} 描述符声明。
 *
 * <p>语义：
 * <ul>
 *   <li>factoryDefault 是出厂缺省</li>
 *   <li>register 把指定字段的缺省值替换为作者值；同一字段再次注册后，最新注册胜出</li>
 * </ul>
 */
public final class ClientEntityTogglesDefaults {

    /**
     * 作者可配置的 %toggles 字段描述符。
     *
     * @param <T> 字段类型，BrClientEntity.Toggles 字段实际类型
     */
    public static final class Field<T> {
        private final String jsonName;
        private final T factoryDefault;

        /**
         * The constructor is private, so Field instances come only from this class; the four
         * constants below are the ones it defines.
         */
        private Field(String jsonName, T factoryDefault) {
            this.jsonName = jsonName;
            this.factoryDefault = factoryDefault;
        }

        /** JSON key 名称，比如 "hide_armor"。 */
        public String jsonName() {
            return jsonName;
        }
    }

    public static final Field<Boolean> ENABLE_ATTACHABLES = new Field<>("enable_attachables", false);
    public static final Field<Boolean> HIDE_ARMOR = new Field<>("hide_armor", false);
    public static final Field<Boolean> HELD_ITEM_IGNORES_LIGHTING = new Field<>("held_item_ignores_lighting", false);
    public static final Field<MolangValue> HELD_ITEM_SCALE = new Field<>("held_item_scale", MolangValue.ONE);

    /**
     * Holds the value as Object. register's signature pairs Field<T> with a T, which keeps the
     * unchecked cast in of correct.
     */
    private static final class Registration {
        private final Field<?> field;
        private final Object value;

        private Registration(Field<?> field, Object value) {
            this.field = field;
            this.value = value;
        }
    }

    private static final CopyOnWriteArrayList<Registration> REGISTRATIONS = new CopyOnWriteArrayList<>();

    /** 工具类，禁止实例化。 */
    private ClientEntityTogglesDefaults() {
        // utility class
    }

    /**
     * 注册指定字段的作者缺省值。返回的 handle 可关闭以执行精确注销：
     * <pre>{@code
     * var h = ClientEntityTogglesDefaults.register(HELD_ITEM_IGNORES_LIGHTING, true);
     * boolean v = ClientEntityTogglesDefaults.of(HELD_ITEM_IGNORES_LIGHTING);
     * }</pre>
     */
    public static <T> BrClientEntityNormalizations.Handle register(Field<T> field, T value) {
        Objects.requireNonNull(field, "field");
        // Null values are rejected, so of never returns null from a registration.
        Objects.requireNonNull(value, "value");
        Registration registration = new Registration(field, value);
        // Appends even when the field already has an override. Earlier values are kept and become
        // visible again when later ones are closed.
        REGISTRATIONS.add(registration);
        return new BrClientEntityNormalizations.Handle() {
            private volatile boolean closed;

            @Override
            public void close() {
                synchronized (this) {
                    if (closed) {
                        return;
                    }
                    closed = true;
                }
                // Removes by identity, since Registration does not override equals. Two
                // registrations of equal values therefore stay distinct.
                REGISTRATIONS.remove(registration);
            }
        };
    }

    /**
     * 当前该字段的有效缺省值：注册表最后一项覆盖、无覆盖则 factoryDefault。
     */
    @SuppressWarnings("unchecked")
    public static <T> T of(Field<T> field) {
        Objects.requireNonNull(field, "field");
        // 逆序扫注册表快照，找该字段最后一项；快照不受并发 close/clear 影响。
        Registration[] snapshot = REGISTRATIONS.toArray(new Registration[0]);
        for (int i = snapshot.length - 1; i >= 0; i--) {
            Registration r = snapshot[i];
            // Fields are matched by reference. For example, registering HIDE_ARMOR true and then
            // false makes of return false; closing the false handle gives true, and closing both
            // gives the factory false.
            if (r.field == field) return (T) r.value;
        }
        return field.factoryDefault;
    }

    /**
     * 把当前所有有效缺省聚合成 {@link BrClientEntity.Toggles}。
     */
    public static BrClientEntity.Toggles effective() {
        // Each of call takes its own snapshot, so a concurrent register can show up in some fields
        // and not in others.
        return new BrClientEntity.Toggles(
                of(ENABLE_ATTACHABLES),
                of(HIDE_ARMOR),
                of(HELD_ITEM_IGNORES_LIGHTING),
                of(HELD_ITEM_SCALE)
        );
    }

    /**
     * 只清空注册表，保留 {@link Field} 静态 jsonName/factoryDefault。
     */
    public static void clear() {
        // Open handles stay usable after this; closing one afterwards removes nothing.
        REGISTRATIONS.clear();
    }
}
