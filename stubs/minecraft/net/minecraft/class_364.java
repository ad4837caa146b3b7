// Stand-in for Minecraft's screen element under its intermediary name: the Mojang-named GuiEventListener.
package net.minecraft;

import net.minecraft.client.gui.components.events.GuiEventListener;

public interface class_364 extends GuiEventListener {
}
