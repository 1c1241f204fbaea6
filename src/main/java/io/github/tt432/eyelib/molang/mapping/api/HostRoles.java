package io.github.tt432.eyelib.molang.mapping.api;

/**
 * Keys of the host context map ({@code MolangScope.getHostContext()}) that the host fills while
 * expressions run.
 */
public final class HostRoles {
    /** The entity port of the entity being ticked. */
    public static final String PORT_ENTITY = "eyelib:port_entity";
    /** The particle spawner; bound only while an animation ticks. */
    public static final String ANIMATION_PARTICLE_SPAWNER = "eyelib:animation_particle_spawner";

    private HostRoles() {
    }
}
