package io.github.tt432.eyelib.bridge.particle;

import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Where animation particles leave Eyelib: the client level. */
public final class ParticlePort {
    private static final Consumer<RuntimeParticlePlayData> SPAWN_ADAPTER = ParticlePort::spawn;

    private ParticlePort() {
    }

    public static Consumer<RuntimeParticlePlayData> getSpawnAdapter() {
        return SPAWN_ADAPTER;
    }

    /** At the host entity's position, else the origin. */
    private static void spawn(RuntimeParticlePlayData particle) {
        Level level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity entity = particle.host() != null ? particle.host().entity() : null;
        Vec3 at = entity != null ? entity.position() : Vec3.ZERO;
        level.addParticle(Identifier.parse(particle.effect()), at.x, at.y, at.z, 0, 0, 0);
    }
}
