// Stand-in for Minecraft's Screen under its intermediary name: the Mojang-named Screen, its init, render, fields and widgets under the 1.21 names.
package net.minecraft;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public abstract class class_437 extends Screen {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_90003 field_22793;

    protected class_437(class_2561 title) {
        super(title);
        this.field_22785 = title;
    }

    @Override
    protected void init() {
        this.field_22787 = (class_310) this.minecraft;
        this.field_22793 = new class_90003();
        this.field_22789 = this.width;
        this.field_22790 = this.height;
        this.method_25426();
    }

    /** Init: lays the widgets out for field_22789 x field_22790. */
    protected void method_25426() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        this.method_25394(new class_332(graphics), mouseX, mouseY, delta);
    }

    /** Render: the background, then the widgets. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context.graphics, mouseX, mouseY, delta);
    }

    /**
     * Passes to method_25420, whose body here draws nothing, where Minecraft's draws the menu
     * background.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        this.method_25420(new class_332(graphics), mouseX, mouseY, delta);
    }

    /** Render background. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends AbstractWidget> T method_37063(T widget) {
        return this.addRenderableWidget(widget);
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return this.method_25396();
    }

    /** The widgets that take input (clicks and keys reach only these). */
    @SuppressWarnings("unchecked")
    public List<? extends class_364> method_25396() {
        return (List<? extends class_364>) (List<?>) super.children();
    }

    /** Removes a widget. */
    protected void method_37066(class_364 child) {
        this.removeWidget(child);
    }
}
