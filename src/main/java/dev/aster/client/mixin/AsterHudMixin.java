/*
 * Calls AsterHud.render at the tail of class_329's method_1753, passing on the same class_332
 * context and tickDelta that method received.
 */
package dev.aster.client.mixin;

import dev.aster.client.AsterHud;

import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
abstract class AsterHudMixin {

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void asterHud(class_332 context, float tickDelta, CallbackInfo info) {
        // Runs just before method_1753 returns normally, after the method's own body.
        AsterHud.render(context, tickDelta);
    }
}
