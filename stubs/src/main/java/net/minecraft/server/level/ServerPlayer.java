package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ServerPlayer: a profile with a permission level on the server. What
 * reaches the player (chat lines, sounds, decoded S2C packets) is kept in lists for the host.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    public final List<Component> chat = new ArrayList<>();
    public final List<String> sounds = new ArrayList<>();
    public final List<Object> packets = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public Level level() { return server.overworld(); }
    public ServerLevel serverLevel() { return server.overworld(); }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void sendSystemMessage(Component message) { chat.add(message); }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.location() + " " + source.name() + " " + volume + " " + pitch);
    }
}
