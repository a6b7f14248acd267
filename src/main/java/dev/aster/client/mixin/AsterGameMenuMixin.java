/*
 * Adds a step to the end of class_433's method_25426 that passes the screen, a copy of its
 * children from method_25396, and callbacks wrapping method_37066 and method_37063 to
 * AsterGameMenu.replace.
 */
package dev.aster.client.mixin;

import dev.aster.client.AsterGameMenu;

import java.util.ArrayList;

import net.minecraft.class_2561;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
abstract class AsterGameMenuMixin extends class_437 {

    /**
     * Needed only so this class compiles against class_437's constructor; Mixin does not merge it
     * into the target.
     */
    protected AsterGameMenuMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void asterMenu(CallbackInfo info) {
        AsterGameMenu.replace(
                this,
                new ArrayList<>(this.method_25396()),
                child -> method_37066(child),
                child -> method_37063(child)
        );
    }
}
