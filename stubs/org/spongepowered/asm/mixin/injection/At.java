package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Mixin's At annotation: where in the target method an injection goes ("HEAD", "RETURN", ...).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    String value();
}
