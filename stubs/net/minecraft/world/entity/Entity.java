// Stand-in for the host's Entity (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An entity's position, rotation, motion and a few flags, as the host keeps them. */
public class Entity {
    /**
     * Every entity gets this one fixed eye height, whereas Minecraft takes it from the dimensions
     * of the entity's type.
     */
    private static final float EYE_HEIGHT = 1.8F * 0.85F;

    private final EntityType<?> type;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private double xo;
    private double yo;
    private double zo;
    public int tickCount;
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean inWater;
    private boolean onFire;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;

    /**
     * The level is dropped here, unlike Minecraft, where the entity keeps it and returns it from
     * level().
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** Position between the last tick and now. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    public boolean isOnFire() {
        return onFire;
    }

    public void setOnFire(boolean onFire) {
        this.onFire = onFire;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public Vec3 getRopeHoldPosition(float partialTick) {
        return getPosition(partialTick).add(new Vec3(0, EYE_HEIGHT * 0.7, 0));
    }

    public Vec3 getLeashOffset(float partialTick) {
        return new Vec3(0, EYE_HEIGHT, 0.6F * 0.4F);
    }

    /**
     * Only saves the previous position, rotations and tick count, whereas Minecraft's tick also
     * runs the entity's per-tick game logic.
     */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = getYRot();
        xRotO = getXRot();
        tickCount++;
    }
}
