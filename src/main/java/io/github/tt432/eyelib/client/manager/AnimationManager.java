package io.github.tt432.eyelib.client.manager;

import io.github.tt432.eyelib.animation.bedrock.BrAnimation;
import io.github.tt432.eyelib.util.manager.ManagerEventPublishBridge;
import io.github.tt432.eyelib.util.registry.Registry;

/** Animations by name ({@code "animation.pig.walk"}), filled by the resource reload. */
public final class AnimationManager {
    public static final Registry<BrAnimation> INSTANCE = new Registry<>("AnimationManager", ManagerEventPublishBridge.publisher());

    private AnimationManager() {
    }
}
