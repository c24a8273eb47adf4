package net.minecraft;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's util: the shared worker pool (daemon threads) and the operating system, whose
 * "open" prints the URI it would open.
 */
public final class class_156 {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main-" + WORKERS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private class_156() {
    }

    public static ExecutorService method_18349() {
        return WORKER;
    }

    public static OperatingSystem method_668() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.contains("win") ? OperatingSystem.WINDOWS : os.contains("mac") ? OperatingSystem.OSX
                : os.contains("nux") || os.contains("nix") ? OperatingSystem.LINUX : OperatingSystem.UNKNOWN;
    }

    /** The operating system the game runs on. */
    public enum OperatingSystem {
        LINUX, WINDOWS, OSX, UNKNOWN;

        public void method_673(URI uri) {
            System.out.println("[open] " + uri);
        }
    }
}
