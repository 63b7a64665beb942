package com.quavedor.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Drawing shared by the screens here. */
public final class ScreenRenderUtils {
    /** Draws the screen's visible widgets over what the screen drew itself. */
    public static void renderWidgets(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : screen.children()) {
            if (widget.visible) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    private ScreenRenderUtils() {
    }
}
