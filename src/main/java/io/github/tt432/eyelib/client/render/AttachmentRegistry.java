package io.github.tt432.eyelib.client.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 附着物（attachment）注册表，集中保存所有 {@link AttachmentSource}。
 *
 * <ul>
 *   <li>{@link #register}——返回 {@link Registration}，调用方握住它决定何时 close；
 *       重复注册同一实例无副作用（{@code addIfAbsent} 语义）；</li>
 *   <li>{@link #snapshot}——返回一份不可变副本，遍历顺序即注册顺序，
 *       遍历期间注册表被修改也不受影响。</li>
 * </ul>
 */
public final class AttachmentRegistry {
    /**
     * Copy-on-write lets register and close run while a render pass iterates a snapshot.
     */
    private static final CopyOnWriteArrayList<AttachmentSource> SOURCES = new CopyOnWriteArrayList<>();

    private AttachmentRegistry() {
    }

    /**
     * 注册一个附着物源。重复注册同一实例无副作用。
     *
     * @return 注册句柄——{@link Registration#close()} 后对应 source 不再被 {@link #snapshot()} 返回。
     */
    public static Registration register(AttachmentSource source) {
        // A duplicate register still returns a new handle. Closing either handle removes the
        // single shared entry.
        SOURCES.addIfAbsent(source);
        return new Registration(source);
    }

    /**
     * 读取当前注册表的不可变快照。
     */
    static List<AttachmentSource> snapshot() {
        return List.copyOf(SOURCES);
    }

    /** 当前注册数。 */
    public static int size() {
        return SOURCES.size();
    }

    /**
     * 清空当前所有 attachment source。已取得的快照不受影响，之后的快照为空。
     */
    public static void clear() {
        // Handles stay unclosed, so their later close() simply removes nothing.
        SOURCES.clear();
    }

    /**
     * {@link AttachmentRegistry#register} 的返回句柄。
     * {@link #close()} 从注册表移除对应 source；对已关闭句柄再次调用不做任何事。
     */
    public static final class Registration implements AutoCloseable {
        private final AttachmentSource source;
        private boolean closed;

        private Registration(AttachmentSource source) {
            this.source = source;
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            SOURCES.remove(source);
        }
    }
}
