// Stand-in for Minecraft 1.21's render pipelines under their intermediary name: only the one textures are drawn with.
package net.minecraft;

public final class class_10799 {
    public static final class_10799 field_56883 = new class_10799();

    private class_10799() {
    }
}
