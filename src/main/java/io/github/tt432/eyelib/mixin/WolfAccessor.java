package io.github.tt432.eyelib.mixin;

import net.minecraft.world.entity.animal.wolf.Wolf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 使 {@link Wolf} 的私有字段 {@code isShaking} 可通过 mixin 读取。
 */
@Mixin(Wolf.class)
public interface WolfAccessor {
    /**
     * The target is named explicitly because the prefixed method name does not map to the field.
     */
    @Accessor("isShaking")
    boolean eyelib$isShaking();
}
