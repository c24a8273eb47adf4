package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Mixin's Mixin annotation: names the classes a mixin class would be merged into
 * (nothing weaves it here).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mixin {
    /**
     * Required here; Mixin gives it a default.
     */
    Class<?>[] value();
}
