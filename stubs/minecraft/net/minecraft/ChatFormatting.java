// Stand-in for Minecraft's ChatFormatting: text styles (kept on a Component, not drawn).
package net.minecraft;

public enum ChatFormatting {
    BOLD,
    RED
}
