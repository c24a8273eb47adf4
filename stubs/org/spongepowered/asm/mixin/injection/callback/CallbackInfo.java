package org.spongepowered.asm.mixin.injection.callback;

/**
 * Stand-in for Mixin's callback info: handed to an injected handler, which may cancel the rest of the
 * target method if the injection is cancellable.
 */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public void cancel() {
        if (!cancellable) {
            // Mixin throws its CancellationException instead.
            throw new IllegalStateException(name + " is not cancellable");
        }
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
