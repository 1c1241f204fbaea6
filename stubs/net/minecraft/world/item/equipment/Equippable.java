// Stand-in for the host's Equippable component (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.item.equipment;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Identifier assetId) {
}
