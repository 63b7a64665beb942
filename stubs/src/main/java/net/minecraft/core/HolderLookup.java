package net.minecraft.core;

/** Stand-in for Minecraft's HolderLookup. The mod only passes the provider along. */
public interface HolderLookup {
    interface Provider {
    }
}
