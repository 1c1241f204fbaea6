/*
 * Record methods bump static counters and keep at most one error trace and one skip message,
 * getters read them back, and reset clears all of it except the strictness override. Strictness
 * decides whether that first skip message is also logged as a warning; under the DEFAULT override
 * it follows whether EnvironmentPort reports a development environment.
 */
package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.bridge.EnvironmentPort;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static render diagnostic counters: success / error counts, duplicate / attachment
 * problem counters, and skip reasons. All state is process-global.
 */
final class RenderDiagnostics {

    private static final Logger LOGGER = LoggerFactory.getLogger(RenderDiagnostics.class);

    private static volatile int renderCount = 0;
    private static volatile int errorCount = 0;
    private static volatile @Nullable String lastError = null;
    private static volatile int duplicateSuppressedCount = 0;
    private static volatile int attachmentWithoutBodyCount = 0;
    private static volatile int attachmentDeclarationDroppedCount = 0;
    private static volatile int attachmentSourceErrorCount = 0;

    /**
     * One slot per RenderSkipReason, indexed by ordinal, so a new enum constant gets its own
     * counter with no change here.
     */
    private static final AtomicIntegerArray SKIP_COUNTS =
            new AtomicIntegerArray(RenderSkipReason.values().length);
    private static volatile @Nullable String lastSkipDetail = null;

    enum Strictness { DEFAULT, STRICT, LENIENT }
    /**
     * STRICT and LENIENT fix the answer of isStrict regardless of environment, while DEFAULT
     * defers to EnvironmentPort; only setStrictOverrideForTest changes it, and reset leaves it as
     * it is.
     */
    private static volatile Strictness strictOverride = Strictness.DEFAULT;

    private RenderDiagnostics() {
    }

    static void recordSuccess() {
        renderCount++;
    }

    static void recordError(Throwable t) {
        errorCount++;
        // Only the first error's stack trace is kept.
        if (errorCount <= 1) {
            var sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            lastError = sw.toString();
        }
    }

    // ---- problem counters ----

    static void recordDuplicateSuppressed() {
        duplicateSuppressedCount++;
    }

    static void recordAttachmentWithoutBody() {
        attachmentWithoutBodyCount++;
    }

    static int getDuplicateSuppressedCount() {
        return duplicateSuppressedCount;
    }

    // ---- skip reasons ----

    static void recordSkip(RenderSkipReason reason, String detail) {
        // The count grows on every call, but the message below is built only while none is stored,
        // so later skips are counted yet neither described nor logged until reset clears
        // lastSkipDetail.
        SKIP_COUNTS.incrementAndGet(reason.ordinal());
        if (lastSkipDetail == null) {
            var stack = Thread.currentThread().getStackTrace();
            String caller = "unknown";
            // The first frames belong to Thread.getStackTrace and this class, so skipping java.*
            // classes and RenderDiagnostics yields the first outside caller in the form
            // Class.method(File.java:line); if no frame qualifies, the caller stays "unknown".
            for (var frame : stack) {
                var cls = frame.getClassName();
                if (!cls.startsWith("java.") && !cls.equals(RenderDiagnostics.class.getName())) {
                    caller = cls + "." + frame.getMethodName() + "(" + frame.getFileName() + ":" + frame.getLineNumber() + ")";
                    break;
                }
            }
            var message = reason + ": " + detail + " @ " + caller;
            lastSkipDetail = message;
            // In strict mode the message is only stored for getLastSkipDetail, not logged.
            if (!isStrict()) {
                LOGGER.warn("[Eyelib] 模型渲染跳过 —— {}", message);
            }
        }
    }

    static int getSkipCount(RenderSkipReason reason) {
        return SKIP_COUNTS.get(reason.ordinal());
    }

    static @Nullable String getLastSkipDetail() {
        return lastSkipDetail;
    }

    static boolean isStrict() {
        return switch (strictOverride) {
            case STRICT -> true;
            case LENIENT -> false;
            case DEFAULT -> EnvironmentPort.isDevelopment();
        };
    }

    static void setStrictOverrideForTest(Strictness strictness) {
        strictOverride = strictness;
    }

    // ---- other counters ----

    static int getAttachmentDeclarationDroppedCount() {
        return attachmentDeclarationDroppedCount;
    }

    static int getAttachmentSourceErrorCount() {
        return attachmentSourceErrorCount;
    }

    static void recordAttachmentDeclarationDropped() {
        attachmentDeclarationDroppedCount++;
    }

    static void recordAttachmentSourceError() {
        attachmentSourceErrorCount++;
    }

    static int getAttachmentWithoutBodyCount() {
        return attachmentWithoutBodyCount;
    }

    static int getRenderCount() {
        return renderCount;
    }

    static int getErrorCount() {
        return errorCount;
    }

    static @Nullable String getLastError() {
        return lastError;
    }

    static void reset() {
        renderCount = 0;
        errorCount = 0;
        lastError = null;
        duplicateSuppressedCount = 0;
        attachmentWithoutBodyCount = 0;
        attachmentDeclarationDroppedCount = 0;
        attachmentSourceErrorCount = 0;
        lastSkipDetail = null;
        // Zeroes each slot in place, since SKIP_COUNTS is a final array shared by every caller.
        for (int i = 0; i < SKIP_COUNTS.length(); i++) {
            SKIP_COUNTS.set(i, 0);
        }
    }
}
