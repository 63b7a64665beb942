package net.minecraft;

/** Stand-in for Minecraft's chat colors. */
public enum ChatFormatting {
    GOLD, GRAY, GREEN, RED, YELLOW, WHITE
}
