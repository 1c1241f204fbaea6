package io.github.tt432.eyelib.bridge.client.render;

/**
 * 渲染批次作用域。通过 try-with-resources 管理：
 * <pre>{@code
 * try (BatchScope batch = sink.openBatch(BatchPolicy.MERGE)) {
 *     sink.submit(passA, texA, poseA, writerA);
 *     sink.submit(passB, texB, poseB, writerB);
 * }
 * }</pre>
 *
 * <p>{@link #NOOP} 为空操作作用域，调用方可始终以 try-with-resources 使用。
 */
public interface BatchScope extends AutoCloseable {

    /** 空操作作用域；缺省 {@link RenderSink#openBatch(BatchPolicy)} 返回它。 */
    BatchScope NOOP = new BatchScope() {
        @Override
        public void close() {
        }

        @Override
        public BatchStats stats() {
            // Always all zeros, because a no-op scope counts nothing.
            return new BatchStats(0, 0, 0, 0, 0);
        }

        @Override
        public boolean isOpen() {
            // False from the start, so isOpen cannot tell a no-op scope from a closed one.
            return false;
        }
    };

    /**
     * Redeclared without throws, so try-with-resources callers need no catch for Exception.
     */
    @Override
    void close();

    /** 当前批次的累计统计。 */
    BatchStats stats();

    /** 如果已关闭返回 false。 */
    boolean isOpen();
}
