package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's client level: a Level on the client side, nothing more. */
public final class ClientLevel extends Level {
    @Override
    public boolean isClientSide() { return true; }
}
