/*
 * Static admin checks for players and for command sources, both tested against the same configured
 * permission level, plus string constants that name permission nodes.
 */
package com.quavedor.permission;

import com.quavedor.config.QuaveDorConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Admin checks based on the configured vanilla permission level. */
public final class PermissionManager {
    public static final String ADMIN = "quavedor.admin";
    public static final String REPORTER = "quavedor.reporter";
    public static final String PUBLISH = "quavedor.publish";
    public static final String VERIFY = "quavedor.verify";
    public static final String PIN = "quavedor.pin";
    public static final String OFFICIAL = "quavedor.official";

    public static boolean isAdmin(ServerPlayer player) {
        // The level is read from the config on every call rather than stored here.
        return player.hasPermissions(QuaveDorConfig.ADMIN_PERMISSION_LEVEL.get());
    }

    public static boolean isAdmin(CommandSourceStack source) {
        return source.hasPermission(QuaveDorConfig.ADMIN_PERMISSION_LEVEL.get());
    }

    /**
     * The private constructor keeps this a static-only holder.
     */
    private PermissionManager() {}
}
