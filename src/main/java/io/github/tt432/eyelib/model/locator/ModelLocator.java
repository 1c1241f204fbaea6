package io.github.tt432.eyelib.model.locator;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * The locator tree of a model: the top-level bones' groups keyed by bone id.
 */
public record ModelLocator(Int2ObjectMap<GroupLocator> groupLocatorMap) {
}
