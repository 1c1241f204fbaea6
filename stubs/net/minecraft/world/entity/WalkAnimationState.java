// Stand-in for the host's WalkAnimationState (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Eases the speed toward {@code movementSpeed} and advances the limb-swing position. */
    public void update(float movementSpeed, float factor) {
        speedOld = speed;
        speed += (movementSpeed - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
