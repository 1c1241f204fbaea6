package io.github.tt432.eyelib.molang.mapping.api;

/** Keys of the scope's host context map. */
public final class HostRoles {
    public static final String PORT_ENTITY = "eyelib:port_entity";
    /** Bound only while an animation ticks. */
    public static final String ANIMATION_PARTICLE_SPAWNER = "eyelib:animation_particle_spawner";

    private HostRoles() {
    }
}
