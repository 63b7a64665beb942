package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's text Style: colour, underline and click action. */
public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent); }
    public Style withUnderlined(Boolean underlined) { return new Style(color, underlined, clickEvent); }
    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent); }
    public ClickEvent getClickEvent() { return clickEvent; }
}
