/*
 * Hooks the tail of class_310's method_1574 to call AsterModules.reloadIfChanged, so the check
 * runs on each call of that method, just before it returns normally.
 */
package dev.aster.client.mixin;

import dev.aster.client.AsterModules;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
abstract class AsterTickMixin {

    @Inject(method = "method_1574", at = @At("TAIL"))
    private void asterTick(CallbackInfo info) {
        AsterModules.reloadIfChanged();
    }
}
