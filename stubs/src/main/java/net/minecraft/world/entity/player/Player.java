package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: a game profile in a level. No entity simulation. */
public abstract class Player {
    private final GameProfile profile;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public UUID getUUID() { return profile.id(); }
    public abstract Level level();
}
