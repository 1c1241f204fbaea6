package io.github.tt432.eyelib.model.locator;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import org.jspecify.annotations.Nullable;

/** The locators of one bone, nested like the bones; {@code locators} are its own, null when none. */
public record GroupLocator(Int2ObjectMap<GroupLocator> children, @Nullable List<LocatorEntry> locators) {
}
