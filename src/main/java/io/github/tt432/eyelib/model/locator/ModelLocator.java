package io.github.tt432.eyelib.model.locator;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/** A model's locator tree: the top-level bones' groups by bone id. */
public record ModelLocator(Int2ObjectMap<GroupLocator> groupLocatorMap) {
}
