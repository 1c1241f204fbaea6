// Stand-in for the host's Level (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** A level that keeps the particles spawned in it. */
public class Level {
    private final boolean clientSide;
    private final List<SpawnedParticle> particles = new ArrayList<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public void addParticle(Identifier effect, double x, double y, double z, double xd, double yd, double zd) {
        particles.add(new SpawnedParticle(effect, new Vec3(x, y, z)));
    }

    public List<SpawnedParticle> spawnedParticles() {
        return Collections.unmodifiableList(particles);
    }

    public record SpawnedParticle(Identifier effect, Vec3 position) {
    }
}
