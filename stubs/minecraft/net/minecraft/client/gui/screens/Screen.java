// Stand-in for Minecraft's Screen: a title, its widgets laid out by init for the window size, and a render that records text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's Screen, this one takes no mouse or key input itself and keeps no separate
 * narration list.
 */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    /** Lays the screen out anew for the given size. */
    public void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = this.minecraft.font;
        this.width = width;
        this.height = height;
        this.children.clear();
        this.renderables.clear();
        this.init();
    }

    protected void init() {
    }

    public List<? extends GuiEventListener> children() {
        return this.children;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        this.renderables.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener listener) {
        this.children.remove(listener);
        this.renderables.remove(listener);
    }

    /** Esc: closes the screen, back to the game. */
    public void onClose() {
        this.minecraft.gui.setScreen(null);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        this.extractBackground(graphics, mouseX, mouseY, delta);
        for (AbstractWidget widget : this.renderables) {
            widget.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    /**
     * Draws nothing here, whereas Minecraft's draws the menu background or blurs the world behind
     * the screen.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }
}
