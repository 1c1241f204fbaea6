/*
 * Mixin accessor that reads a RenderType's name field, which serves as the draw-count key.
 */
package io.github.tt432.eyelib.mixin.client;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.class)
public interface RenderTypeNameAccessor26 {
    @Accessor("name")
    String eyelib$name();
}
