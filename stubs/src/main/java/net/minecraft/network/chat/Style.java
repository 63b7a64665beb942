package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's text Style: color, underline and click action. */
public final class Style {
    public static final Style EMPTY = new Style(null, false, null);

    private final ChatFormatting color;
    private final boolean underlined;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public ChatFormatting color() { return color; }
    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent); }
    /**
     * A null argument throws here when unboxed; Minecraft's treats null as unset.
     */
    public Style withUnderlined(Boolean underlined) { return new Style(color, underlined, clickEvent); }
    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent); }
    public ClickEvent getClickEvent() { return clickEvent; }
}
