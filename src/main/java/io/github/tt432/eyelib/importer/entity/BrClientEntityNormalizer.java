/*
 * Transforms one client entity into its replacement in a single step.
 */
package io.github.tt432.eyelib.importer.entity;

@FunctionalInterface
public interface BrClientEntityNormalizer {
    BrClientEntity normalize(BrClientEntity entity);
}
