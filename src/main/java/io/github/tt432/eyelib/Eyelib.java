package io.github.tt432.eyelib;

import net.neoforged.fml.common.Mod;

/** The class the loader constructs; the rest registers through {@code @EventBusSubscriber}. */
@Mod("eyelib")
public final class Eyelib {
}
