// Stand-in for Minecraft's list of rows holding widgets and its row under their intermediary names, on the Mojang-named ContainerObjectSelectionList.
package net.minecraft;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends ContainerObjectSelectionList<E> {
    /** Width. */
    protected int field_22758;

    public class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        super(client, width, height, y, itemHeight);
        this.field_22758 = width;
    }

    /** The rows. */
    public List<E> method_25396() {
        return this.children();
    }

    /** Removes every row. */
    protected void method_25339() {
        this.clearEntries();
    }

    /** Adds a row. */
    protected int method_25321(E entry) {
        entry.list = this;
        return this.addEntry(entry);
    }

    /** Row width. */
    public int method_25322() {
        return super.getRowWidth();
    }

    @Override
    public int getRowWidth() {
        return this.method_25322();
    }

    /** Left edge of the rows. */
    public int method_25342() {
        return this.getX() + (this.width - this.getRowWidth()) / 2;
    }

    /** Top of the row at the index. */
    public int method_25337(int index) {
        // Scrolling is not counted here; Minecraft subtracts the list's scroll amount.
        return this.getY() + index * this.itemHeight;
    }

    /** The focused child: none, the stand-in has no focus. */
    public class_364 method_25336() {
        return null;
    }

    /** The focused child. */
    public class_364 method_25399() {
        return this.method_25336();
    }

    /** A row; it draws itself in one of two forms (1.20's with its place given, 1.21's looking it up). */
    public abstract static class class_4266<E extends class_4266<E>> extends ContainerObjectSelectionList.Entry<E> {
        class_4265<E> list;

        /** The row's widgets. */
        public abstract List<? extends class_364> method_25396();

        /** The row's narratable widgets. */
        public abstract List<? extends class_6379> method_37025();

        @Override
        public List<? extends GuiEventListener> children() {
            return this.method_25396();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return this.method_37025();
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
            this.method_25343(new class_332(graphics), this.list.children().indexOf(this), this.getY(), this.getX(),
                    this.list.getRowWidth(), this.list.itemHeight, mouseX, mouseY, hovered, delta);
        }

        /** Render, 1.20 form: by default the 1.21 form. */
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY,
                boolean hovered, float delta) {
            this.method_25343(context, mouseX, mouseY, hovered, delta);
        }

        /** Render, 1.21 form. */
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float delta) {
        }
    }
}
