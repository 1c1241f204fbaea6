// Stand-in for the host's Wolf (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Wolf extends Mob {
    private boolean isShaking;

    public Wolf(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Entity events from the server: 8 starts shaking off water, 56 stops it. */
    public void handleEntityEvent(byte id) {
        if (id == 8) {
            isShaking = true;
        } else if (id == 56) {
            isShaking = false;
        }
    }
}
