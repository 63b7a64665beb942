package com.quavedor.client.screen;

import com.quavedor.data.ArticleCategory;
import com.quavedor.network.QuaveDorNetwork;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Package-private base for screens here; every subclass inherits the empty, non-overridable
 * background below.
 */
abstract class QuaveDorScreen extends Screen {
    /** What the player typed, by box label, carried over while the widgets are built again. */
    private final Map<String, String> typed = new HashMap<>();
    private int nextX, nextY;

    protected QuaveDorScreen(Component title) {
        super(title);
    }

    // Intentionally draws no background; subclasses cannot change this.
    @Override
    public final void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
    }

    /** The text the screen shows, top to bottom, left of its widgets. */
    protected abstract List<String> lines();

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        drawLines(graphics, lines(), 8);
        ScreenRenderUtils.renderWidgets(this, graphics, mouseX, mouseY, partialTick);
    }

    protected int drawLines(GuiGraphicsExtractor graphics, List<String> lines, int y) {
        for (String line : lines) {
            graphics.text(font, line, 8, y, -1);
            y += font.lineHeight + 2;
        }
        return y;
    }

    @Override
    protected void rebuildWidgets() {
        nextX = width / 2;
        nextY = 8;
        super.rebuildWidgets();
    }

    /** Shows new content: builds the widgets again, keeping what the player typed in boxes. */
    protected void reload() {
        for (AbstractWidget widget : children()) {
            if (widget instanceof EditBox box) typed.put(box.getMessage().getString(), box.getValue());
        }
        rebuildWidgets();
        typed.clear();
    }

    // Widgets flow left to right in the right half of the screen, wrapping into rows.
    protected Button button(String label, Runnable action) {
        int buttonWidth = font.width(label) + 12;
        if (nextX + buttonWidth > width - 8) newRow();
        Button button = addRenderableWidget(Button.builder(Component.literal(label), pressed -> action.run())
                .bounds(nextX, nextY, buttonWidth, 20).build());
        nextX += buttonWidth + 4;
        return button;
    }

    protected EditBox box(String label, String value, int maxLength) {
        if (nextX > width / 2) newRow();
        EditBox box = new EditBox(font, nextX, nextY, width / 2 - 8, 20, Component.literal(label));
        box.setMaxLength(maxLength);
        box.setValue(typed.getOrDefault(label, value));
        newRow();
        return addRenderableWidget(box);
    }

    protected void newRow() {
        nextX = width / 2;
        nextY += 24;
    }

    protected void open(Screen screen) {
        minecraft.gui.setScreen(screen);
    }

    /** Returns to the screen this one was opened from; the newswire or article asks again for what it shows. */
    protected void back(Screen parent) {
        open(parent);
        if (parent instanceof NewswireScreen newswire) newswire.refresh();
        if (parent instanceof ArticleScreen article) article.refresh();
    }

    /** Categories travel as display names in views and as enum names in requests. */
    protected static ArticleCategory category(String displayName) {
        return Arrays.stream(ArticleCategory.values()).filter(value -> value.displayName().equals(displayName))
                .findFirst().orElse(ArticleCategory.LOCAL);
    }

    protected static ArticleCategory next(ArticleCategory category) {
        ArticleCategory[] values = ArticleCategory.values();
        return values[(category.ordinal() + 1) % values.length];
    }

    protected static void send(Object packet) {
        QuaveDorNetwork.CHANNEL.sendToServer(packet);
    }
}
