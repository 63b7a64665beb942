package net.minecraft.network.chat;

/** Stand-in for Minecraft's ClickEvent: what clicking a chat line does. */
public record ClickEvent(Action action, String value) {
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }
}
