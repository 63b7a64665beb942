package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

/**
 * Stand-in for Minecraft's client. The host gives each joined player a client of its own and runs
 * that client's work (packet handling, input) through runAs, so getInstance is the client whose
 * work is running. No rendering: describeScreen, click and type let the host read the open screen
 * and act on it as the player would.
 */
public class Minecraft {
    private static Minecraft current;
    public final LocalPlayer player;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft(LocalPlayer player) {
        this.player = player;
    }

    public static Minecraft getInstance() { return current; }

    public void runAs(Runnable work) {
        Minecraft previous = current;
        current = this;
        try {
            work.run();
        } finally {
            current = previous;
        }
    }

    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }

    /** The open screen as text: its title, what it drew when rendered now, its boxes and buttons. */
    public String describeScreen() {
        Screen screen = gui.screen();
        if (screen == null) return "No screen open.";
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractBackground(graphics, 0, 0, 0F);
        screen.extractRenderState(graphics, 0, 0, 0F);
        StringBuilder out = new StringBuilder("== " + screen.getTitle().getString() + " ==\n");
        graphics.drawn().forEach(line -> out.append(line).append('\n'));
        int index = 0;
        StringBuilder buttons = new StringBuilder("Buttons:");
        for (AbstractWidget widget : screen.children()) {
            if (!widget.visible) continue;
            if (widget instanceof EditBox box) {
                out.append("Box ").append(index++).append(" (").append(box.getMessage().getString()).append("): ")
                        .append(box.getValue()).append('\n');
            } else if (widget instanceof Button) {
                buttons.append(widget.active ? " [" : " (").append(widget.getMessage().getString()).append(widget.active ? "]" : ")");
            }
        }
        return out.append(buttons).toString();
    }

    /** Presses the first visible, active button with this label; false when there is none. */
    public boolean click(String label) {
        Screen screen = gui.screen();
        if (screen == null) return false;
        for (AbstractWidget widget : screen.children()) {
            if (widget instanceof Button button && button.visible && button.active
                    && button.getMessage().getString().equals(label)) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    /** Sets the index-th text box (0-based, in screen order) to text; false when there is none. */
    public boolean type(int index, String text) {
        Screen screen = gui.screen();
        if (screen == null) return false;
        for (AbstractWidget widget : screen.children()) {
            if (widget instanceof EditBox box && box.visible && index-- == 0) {
                box.setValue(text);
                return true;
            }
        }
        return false;
    }
}
