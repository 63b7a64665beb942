package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font: a fixed-width measure of text. No glyphs are drawn. */
public final class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
}
