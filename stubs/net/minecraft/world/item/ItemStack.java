// Stand-in for the host's ItemStack (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.equipment.Equippable;
import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Identifier.withDefaultNamespace("air"));

    private final Identifier item;
    private final @Nullable Equippable equippable;

    public ItemStack(Identifier item) {
        this(item, null);
    }

    public ItemStack(Identifier item, @Nullable Equippable equippable) {
        this.item = item;
        this.equippable = equippable;
    }

    /**
     * This stub keeps no count, so only air makes a stack empty, never a count of zero as in
     * Minecraft.
     */
    public boolean isEmpty() {
        return this == EMPTY || item.equals(EMPTY.item);
    }

    public Identifier itemId() {
        return item;
    }

    public @Nullable Equippable equippable() {
        return equippable;
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemStack[empty]" : "ItemStack[" + item + "]";
    }
}
