package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's chat window on the client: keeps the messages added to it. */
public final class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) { messages.add(message); }
    public List<Component> messages() { return List.copyOf(messages); }
}
