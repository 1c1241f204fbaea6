/*
 * Carries either a drawn outcome with pass, component and attachment counts, or a skip with a
 * reason and all counts zero; whether it counts as drawn depends only on the skip reason being
 * absent.
 */
package io.github.tt432.eyelib.client.render;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Outcome of one render pipeline invocation. */
public record RenderResult(
        @Nullable Matrix4f entityPose,
        @Nullable Matrix4f rootPose,
        int submittedPasses,
        int drawnComponents,
        int attachmentDraws,
        @Nullable RenderSkipReason skipReason
) {
    /** True when no skip reason was recorded. */
    public boolean drawn() {
        // A result built by drawn(...) with zero submitted passes still reports true here.
        return skipReason == null;
    }

    /**
     * Both poses are null in this overload, unlike the one taking poses.
     */
    public static RenderResult skipped(RenderSkipReason reason) {
        return new RenderResult(null, null, 0, 0, 0, reason);
    }

    /** Skip that still carries the computed poses. */
    public static RenderResult skipped(RenderSkipReason reason, @Nullable Matrix4f entityPose, @Nullable Matrix4f rootPose) {
        return new RenderResult(entityPose, rootPose, 0, 0, 0, reason);
    }

    public static RenderResult drawn(
            @Nullable Matrix4f entityPose,
            @Nullable Matrix4f rootPose,
            int submittedPasses,
            int drawnComponents,
            int attachmentDraws
    ) {
        // The null skip reason is what makes drawn() return true for this result.
        return new RenderResult(entityPose, rootPose, submittedPasses, drawnComponents, attachmentDraws, null);
    }
}
