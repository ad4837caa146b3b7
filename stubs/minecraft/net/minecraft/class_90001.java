// Stand-in for Minecraft's text style (a name of this stand-in's choosing): bold and colour, which nothing draws here.
package net.minecraft;

public final class class_90001 {

    /** Bold. */
    public class_90001 method_10982(Boolean bold) {
        return this;
    }

    /** A colour (0xRRGGBB). */
    public class_90001 method_90002(int rgb) {
        return this;
    }
}
