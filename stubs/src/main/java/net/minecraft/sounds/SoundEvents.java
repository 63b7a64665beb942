package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents: the sounds the mod names. */
public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = () -> new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.bell"));

    private SoundEvents() {}
}
