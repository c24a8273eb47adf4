package net.minecraft;

/** Stand-in for Minecraft's permissions: each one needs an operator level. */
public record class_12099(int level) {
    /** Moderator commands (operator level 1). */
    public static final class_12099 field_63209 = new class_12099(1);
    /** Game master commands (operator level 2). */
    public static final class_12099 field_63211 = new class_12099(2);

    /** What a player or command source may do. */
    public interface PermissionSet {
        boolean hasPermission(class_12099 permission);
    }
}
