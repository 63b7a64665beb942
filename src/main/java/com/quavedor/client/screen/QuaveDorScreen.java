package com.quavedor.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Package-private base for screens here; every subclass inherits the empty, non-overridable
 * background below.
 */
abstract class QuaveDorScreen extends Screen {
    protected QuaveDorScreen(Component title) {
        super(title);
    }

    // Intentionally draws no background; subclasses cannot change this.
    @Override
    public final void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
    }
}
