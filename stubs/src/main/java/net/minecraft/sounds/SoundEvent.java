package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvent: the sound's id. Nothing is played. */
public record SoundEvent(ResourceLocation location) {
}
