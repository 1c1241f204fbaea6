package io.github.tt432.eyelib.capability.component;

/**
 * When the render controllers were last set up, and which conditioned ones were active then.
 */
public final class RenderControllerComponent {
    // Frame numbers start at 0, so -1 means "never set up".
    private volatile int setupFrameStamp = -1;
    private volatile int conditionMask;

    public int setupFrameStamp() {
        return setupFrameStamp;
    }

    /** Bit i is set when the i-th conditioned controller was active. */
    public int conditionMask() {
        return conditionMask;
    }

    public void record(int frameStamp, int conditionMask) {
        this.setupFrameStamp = frameStamp;
        this.conditionMask = conditionMask;
    }
}
