// Stand-in for Minecraft's client Gui: holds the open screen and the toast manager.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The scaled window size every screen is laid out for. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final ToastManager toastManager = new ToastManager();
    private Screen screen;

    /** Opens the screen (laid out anew) or, with null, closes it and returns to the game. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
    }

    public Screen screen() {
        return this.screen;
    }

    public ToastManager toastManager() {
        return this.toastManager;
    }
}
