// Stand-in for Minecraft's narratable widget under its intermediary name: the Mojang-named NarratableEntry.
package net.minecraft;

import net.minecraft.client.gui.narration.NarratableEntry;

public interface class_6379 extends NarratableEntry {
}
