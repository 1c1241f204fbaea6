package io.github.tt432.eyelib.client.render;

/** Reason a render pipeline invocation built no passes. */
public enum RenderSkipReason {
    /**
     * RenderDiagnostics counts skips by ordinal, so reordering these shifts the counters.
     */
    MISSING_HOST,
    SCOPE_UNINITIALIZED,
    ANIMATION_MISSING,
    NO_COMPONENTS,
    NOT_READY,
    NOT_BAKED
}
