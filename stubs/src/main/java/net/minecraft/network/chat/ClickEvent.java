package net.minecraft.network.chat;

/** Stand-in for Minecraft's ClickEvent: what clicking a chat line does. */
public final class ClickEvent {
    public enum Action { RUN_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public String value() { return value; }
}
