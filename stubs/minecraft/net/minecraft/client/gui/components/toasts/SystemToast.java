// Stand-in for Minecraft's SystemToast: a title and a message line.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's, it takes no toast id and draws the message as a single line.
 */
public class SystemToast implements Toast {
    private final Component title;
    private final Component message;

    public SystemToast(Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor) {
        graphics.text(font, this.title, 30, 7, 0xFFFF00);
        if (this.message != null) {
            graphics.text(font, this.message, 30, 18, 0xFFFFFF);
        }
    }
}
