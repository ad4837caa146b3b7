// Stand-in for Minecraft's text renderer (a name of this stand-in's choosing): no glyphs, every character 6 pixels wide.
package net.minecraft;

import net.minecraft.client.gui.Font;

public class class_90003 extends Font {
    private static final int CHAR_WIDTH = 6;

    /** Width of a string. */
    public int method_1727(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** Width of a text. */
    public int method_27525(class_2561 text) {
        return this.method_1727(text.getString());
    }

    /** The longest start of the string that fits the width. */
    public String method_27523(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }
}
