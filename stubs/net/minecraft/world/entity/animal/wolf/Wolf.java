// Stand-in for the host's Wolf (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Eyelib reads {@code isShaking} through a mixin accessor. */
public class Wolf extends Mob {
    private boolean isShaking;

    public Wolf(EntityType<?> type, Level level) {
        super(type, level);
    }
}
