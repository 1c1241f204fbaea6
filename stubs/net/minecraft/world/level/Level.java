// Stand-in for the host's Level (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class Level {
    private final boolean clientSide;
    private final List<SpawnedParticle> particles = new ArrayList<>();
    private long gameTime;
    private int blockLight;
    private int skyLight = 15;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public int getBlockLight() {
        return blockLight;
    }

    public int getSkyLight() {
        return skyLight;
    }

    /** The same light everywhere in this level. */
    public void setLight(int block, int sky) {
        this.blockLight = block;
        this.skyLight = sky;
    }

    public void addParticle(Identifier effect, double x, double y, double z, double xd, double yd, double zd) {
        particles.add(new SpawnedParticle(effect, new Vec3(x, y, z), new Vec3(xd, yd, zd)));
    }

    public List<SpawnedParticle> spawnedParticles() {
        return Collections.unmodifiableList(particles);
    }

    public record SpawnedParticle(Identifier effect, Vec3 position, Vec3 velocity) {
    }
}
