package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LocalPlayer: the player as its own client sees it. */
public final class LocalPlayer extends Player {
    private final ClientLevel level = new ClientLevel();

    public LocalPlayer(GameProfile profile) {
        super(profile);
    }

    @Override
    public Level level() { return level; }
}
