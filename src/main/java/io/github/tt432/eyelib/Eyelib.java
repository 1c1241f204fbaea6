package io.github.tt432.eyelib;

import net.neoforged.fml.common.Mod;

/**
 * The class the loader constructs. Everything else registers itself through
 * {@code @EventBusSubscriber}.
 */
@Mod("eyelib")
public final class Eyelib {
}
