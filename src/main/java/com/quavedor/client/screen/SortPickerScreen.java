/*
 * Presents three news sort orders and passes the chosen key, such as "POPULAR", to the selection
 * consumer before reopening the parent screen. Cancel and closing reopen the parent without
 * calling the consumer.
 */
package com.quavedor.client.screen;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SortPickerScreen extends Screen {
    private final Screen parent;
    private final Consumer<String> selection;

    public SortPickerScreen(Screen parent, Consumer<String> selection) {
        super(Component.literal("Sort News"));
        this.parent = parent;
        this.selection = selection;
    }

    @Override
    protected void init() {
        String[][] options = {
                {"LATEST", "Latest first"},
                {"POPULAR", "Most reacted"},
                {"OLDEST", "Oldest first"}
        };
        // Leaves 20 pixels on each side in narrow windows: a width of 200 gives 160-wide buttons
        // starting at x = 100 - 80 = 20.
        int buttonWidth = Math.min(250, width - 40);
        int x = width / 2 - buttonWidth / 2;
        int y = height / 2 - 45;
        for (String[] option : options) {
            addRenderableWidget(Button.builder(Component.literal(option[1]), button -> {
                selection.accept(option[0]);
                // The consumer runs before the screen switch, so whatever it stores is in place
                // when the parent reappears.
                minecraft.gui.setScreen(parent);
            }).bounds(x, y, buttonWidth, 23).build());
            y += 28;
        }
        // After three rows y is height / 2 + 39, so the extra 6 puts Cancel at height / 2 + 45,
        // inside the panel that ends at height / 2 + 92.
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> minecraft.gui.setScreen(parent))
                .bounds(x, y + 6, buttonWidth, 21).build());
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = Math.max(12, width / 2 - 160), right = Math.min(width - 12, width / 2 + 160);
        // The panel and its 4-pixel stripe are filled before the widgets are drawn, so the buttons
        // render over them.
        graphics.fill(left, height / 2 - 78, right, height / 2 + 92, 0xf015171b);
        graphics.fill(left, height / 2 - 78, right, height / 2 - 74, 0xff9e2727);
        graphics.centeredText(font, "SORT THE NEWSWIRE", width / 2, height / 2 - 66, -1);
        graphics.centeredText(font, "Active breaking stories always remain at the top", width / 2, height / 2 - 54, 0xffc39a45);
        ScreenRenderUtils.renderWidgets(this, graphics, mouseX, mouseY, partialTick);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    public boolean isPauseScreen() { return false; }
}
