// Stand-in for Minecraft's AbstractSelectionList: a column of rows of equal height, one of which can be selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's list, rows here are never clipped to the list's height, and clicking one
 * selects nothing; only setSelected changes the selection.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return this.children;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
    }

    protected int addEntry(E entry) {
        this.children.add(entry);
        return this.children.size() - 1;
    }

    public E getSelected() {
        return this.selected;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    /** Draws every row (no scrolling here), each one's texts recorded as that row's. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int left = this.getX() + (this.width - this.getRowWidth()) / 2;
        for (int i = 0; i < this.children.size(); i++) {
            E entry = this.children.get(i);
            entry.x = left;
            entry.y = this.getY() + i * this.itemHeight;
            graphics.owner = entry;
            // hovered is always false here, whereas Minecraft passes whether the mouse is over the
            // row.
            entry.extractContent(graphics, mouseX, mouseY, false, delta);
            graphics.owner = null;
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        int x;
        int y;

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta);
    }
}
