// Stand-in for the host's Entity (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean inWater;
    private boolean onFire;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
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

    public float getBbWidth() {
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    /** Vanilla's default eye height: 85% of the box height. */
    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getRopeHoldPosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight() * 0.7, 0);
    }

    public Vec3 getLeashOffset(float partialTick) {
        return new Vec3(0, getEyeHeight(), getBbWidth() * 0.4F);
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }
}
