package io.github.tt432.eyelib.capability.component;

/** When the render controllers were last set up (-1: never), and which conditioned ones were active. */
public final class RenderControllerComponent {
    private volatile int setupFrameStamp = -1;
    private volatile int conditionMask;

    public int setupFrameStamp() {
        return setupFrameStamp;
    }

    public int conditionMask() {
        return conditionMask;
    }

    public void record(int frameStamp, int conditionMask) {
        this.setupFrameStamp = frameStamp;
        this.conditionMask = conditionMask;
    }
}
