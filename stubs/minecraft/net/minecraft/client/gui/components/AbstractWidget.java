// Stand-in for Minecraft's AbstractWidget: a box with a label that can be active or not.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, NarratableEntry {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** Whether it takes clicks; the console asks this rather than reading the field. */
    public boolean isActive() {
        return this.active;
    }

    /** Whether it is shown at all; always here, hidden ones come with the intermediary face. */
    public boolean isVisible() {
        return true;
    }

    /** A click on the widget; the client sends none to an inactive one. */
    public void onClick(double mouseX, double mouseY) {
    }

    /** Draws the widget; a plain widget records no text (the console lists widgets itself). */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }
}
