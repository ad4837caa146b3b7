// Stand-in for Minecraft's Toast: a popup in the corner, drawn (recorded) like a screen.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor);
}
