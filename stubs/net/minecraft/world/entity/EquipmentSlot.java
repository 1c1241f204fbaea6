// Stand-in for the host's EquipmentSlot (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
