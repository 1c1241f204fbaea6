// Stand-in for the host's Mob (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class Mob extends LivingEntity {
    private @Nullable Entity leashHolder;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public @Nullable Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        leashHolder = holder;
    }
}
