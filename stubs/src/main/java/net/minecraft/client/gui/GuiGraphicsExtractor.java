package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's GuiGraphicsExtractor. Nothing is rendered: the text a screen asks to
 * draw, and the textures it places, are kept in order so the host can print the screen.
 */
public final class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color) { drawn.add(text); }

    public void centeredText(Font font, String text, int x, int y, int color) { drawn.add(text); }

    public void blit(ResourceLocation texture, int x, int y, int width, int height) {
        drawn.add("[image " + texture + " " + width + "x" + height + "]");
    }

    public List<String> drawn() { return List.copyOf(drawn); }
}
