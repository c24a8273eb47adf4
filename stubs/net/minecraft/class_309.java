package net.minecraft;

/**
 * Stand-in for Minecraft's keyboard handler: the clipboard, printed when set.
 */
public class class_309 {
    private volatile String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
        System.out.println("[clipboard] " + text);
    }

    public String getClipboard() {
        return clipboard;
    }
}
