// Stand-in for the host's LivingEntity (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A living entity's body and head turn, health and equipment, as the host keeps them. */
public class LivingEntity extends Entity {
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private float health = 20.0F;
    private boolean baby;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getPreciseBodyRotation(float partialTick) {
        return Mth.rotLerp(partialTick, yBodyRotO, yBodyRot);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    /**
     * Fixed at 20 here, whereas Minecraft reads the entity's max-health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    /**
     * No removal state exists in this stub, so only health decides, whereas Minecraft also counts
     * a removed entity as not alive.
     */
    public boolean isAlive() {
        return getHealth() > 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }
}
