/*
 * Runs at the head of class_1142's method_18669 and, while the config's suppressVanillaMusic flag
 * is on, cancels it. On the first suppressed call it passes the held field_5574 to method_4870 and
 * clears the field.
 */
package com.bridavan.client.mixin;

import com.bridavan.client.config.BridaVanClientConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public class MusicManagerMixin {

    @Shadow
    private class_1113 field_5574;

    /**
     * This remembers whether the previous call was suppressed, so the handoff to method_4870
     * happens once per suppression period. Turning the flag off and on again repeats it.
     */
    @Unique
    private boolean wasSuppressed = false;

    @Inject(method = "method_18669()V", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        boolean suppress = BridaVanClientConfig.isSuppressVanillaMusic();
        if (suppress) {
            // Stop the current vanilla track once when suppression begins, then skip ticking
            if (!wasSuppressed && field_5574 != null) {
                class_310.method_1551().method_1483().method_4870(field_5574);
                field_5574 = null;
            }
            wasSuppressed = true;
            // Cancelling at the head skips the whole target method on every call while the flag
            // stays on.
            ci.cancel();
        } else {
            wasSuppressed = false;
        }
    }
}
