package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the client's in-game interface: the open screen, the chat and the overlay message
 * above the hotbar. Screens get a fixed size since nothing is rendered.
 */
public final class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;
    private Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Closes the open screen (removed) and opens the given one, or none for null. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(minecraft, 640, 360);
    }

    public Screen screen() { return screen; }
    public ChatComponent getChat() { return chat; }
    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessage = message; }
    public Component overlayMessage() { return overlayMessage; }
}
