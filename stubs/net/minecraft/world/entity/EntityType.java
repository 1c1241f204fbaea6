// Stand-in for the host's EntityType (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PIG = new EntityType<>(Identifier.withDefaultNamespace("pig"));
    public static final EntityType<Entity> WOLF = new EntityType<>(Identifier.withDefaultNamespace("wolf"));
    public static final EntityType<Entity> VILLAGER = new EntityType<>(Identifier.withDefaultNamespace("villager"));
    public static final EntityType<Entity> ZOMBIE = new EntityType<>(Identifier.withDefaultNamespace("zombie"));
    public static final EntityType<Entity> ARMOR_STAND = new EntityType<>(Identifier.withDefaultNamespace("armor_stand"));

    private final Identifier id;

    public EntityType(Identifier id) {
        this.id = id;
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
