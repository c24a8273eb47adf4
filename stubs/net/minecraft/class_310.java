package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * Stand-in for Minecraft's client: the one game client, with its window, options, player, world, open screen,
 * sound and toasts, a queue of tasks for its thread, and host-side members that drive it
 * (tick, key, type, click, scroll, screenshot).
 */
public class class_310 implements Executor {
    private static class_310 instance;

    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public final class_309 field_1774 = new class_309();
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_634 networkHandler;
    public class_642 currentServerEntry;
    private final class_1041 window = new class_1041();
    private final class_1144 sounds = new class_1144();
    private final class_1142 music = new class_1142(this);
    private final class_374 toasts = new class_374();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private long lastTick = System.nanoTime();
    private double mouseX = -1;
    private double mouseY = -1;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** The server joined, or null in singleplayer. */
    public class_642 method_1558() {
        return currentServerEntry;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public class_374 method_1566() {
        return toasts;
    }

    /** Queues a task for the client's thread (run at the start of the next tick). */
    @Override
    public void execute(Runnable task) {
        // Always queues, even from the client's own thread, where Minecraft runs the task at once.
        tasks.add(task);
    }

    /** Opens the screen (sizing and initialising it), or closes the open one for null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.open(this, window.method_4486(), window.method_4502());
        }
    }

    /** Host side: one client tick: queued tasks, world clock, music, toasts, then END_CLIENT_TICK. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        lastTick = System.nanoTime();
        if (field_1687 != null) {
            field_1687.tick();
        }
        music.method_18669();
        toasts.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host side: a key press, to the open screen or else to the key bindings. */
    public void key(int glfwCode) {
        if (field_1755 != null) {
            field_1755.method_25404(new class_11908(glfwCode));
        } else {
            class_304.press(glfwCode);
        }
    }

    /** Host side: types each character into the open screen. */
    public void type(String text) {
        text.codePoints().forEach(c -> {
            if (field_1755 != null) {
                field_1755.method_25400(new class_11905(c));
            }
        });
    }

    /** Host side: a left click (press, then release) at GUI coordinates. */
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        class_11909 click = new class_11909(x, y, 0);
        if (field_1755 != null) {
            field_1755.method_25402(click, false);
        }
        if (field_1755 != null) {
            field_1755.method_25406(click);
        }
    }

    /** Host side: scrolls the mouse wheel at GUI coordinates (positive = up). */
    public void scroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) {
            field_1755.method_25401(x, y, 0, amount);
        }
    }

    /** Host side: renders a frame (HUD when in a world, the screen, the toasts) into an 854x480 image. */
    public BufferedImage screenshot() {
        BufferedImage image = new BufferedImage(class_1041.WIDTH, class_1041.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 g = new class_332(image, class_1041.SCALE);
        int w = window.method_4486();
        int h = window.method_4502();
        g.method_25296(0, 0, w, h, field_1687 != null ? 0xFF7BA4E0 : 0xFF303030, 0xFF202020);
        float delta = Math.min(1f, (System.nanoTime() - lastTick) / 50_000_000f);
        if (field_1687 != null) {
            HudRenderCallback.EVENT.invoker().onHudRender(g, ignoreFreeze -> delta);
        }
        if (field_1755 != null) {
            field_1755.method_25394(g, (int) mouseX, (int) mouseY, delta);
        }
        toasts.draw(g, field_1772, w);
        return image;
    }
}
