// Stand-in for the host's EntityType (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PIG = new EntityType<>("pig");
    public static final EntityType<Entity> VILLAGER = new EntityType<>("villager");
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie");

    private final Identifier id;

    private EntityType(String path) {
        this.id = Identifier.withDefaultNamespace(path);
    }

    /**
     * Returns the stored id, whereas Minecraft looks the type up in its entity registry.
     */
    public static Identifier getKey(EntityType<?> type) {
        return type.id;
    }
}
