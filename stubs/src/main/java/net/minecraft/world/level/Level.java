package net.minecraft.world.level;

/** Stand-in for Minecraft's Level: only tells which logical side it belongs to. No real world. */
public abstract class Level {
    public abstract boolean isClientSide();
}
