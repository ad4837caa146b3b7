// Stand-in for Minecraft's GuiGraphicsExtractor: no renderer; each drawn text is recorded with the list row drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public record Drawn(Object owner, String text) {}

    private final List<Drawn> drawn = new ArrayList<>();
    /** The list row being drawn, or null for the screen itself. */
    public Object owner;

    public void text(Font font, Component text, int x, int y, int color) {
        this.drawn.add(new Drawn(this.owner, text.getString()));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        this.text(font, text, x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public List<Drawn> drawn() {
        return this.drawn;
    }
}
