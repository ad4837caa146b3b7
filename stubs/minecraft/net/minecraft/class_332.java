// Stand-in for Minecraft's draw context under its intermediary name: draws into the Mojang-named recorder (text kept, a texture kept as its id).
package net.minecraft;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class class_332 {
    final GuiGraphicsExtractor graphics;

    class_332(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    /** Draws text. */
    public void method_51439(class_90003 font, class_2561 text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored; Minecraft draws a shadow when it is true.
        this.graphics.text(font, text, x, y, color);
    }

    /** Fills a rectangle. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        this.graphics.fill(x1, y1, x2, y2, color);
    }

    /** Draws part of a texture, recorded as "[texture ID]". */
    public void method_25290(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        this.graphics.text(null, Component.literal("[texture " + texture + "]"), x, y, 0xFFFFFF);
    }
}
