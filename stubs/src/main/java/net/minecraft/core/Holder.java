package net.minecraft.core;

/** Stand-in for Minecraft's registry Holder: gives the held value. */
@FunctionalInterface
public interface Holder<T> {
    T value();
}
