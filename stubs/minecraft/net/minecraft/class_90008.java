// Stand-in for Minecraft's toast manager (a name of this stand-in's choosing): adds to the Mojang-named one the console shows.
package net.minecraft;

import net.minecraft.client.gui.components.toasts.ToastManager;

public class class_90008 {
    private final ToastManager toasts;

    class_90008(ToastManager toasts) {
        this.toasts = toasts;
    }

    /** Shows the toast. */
    public void method_90010(class_90011 toast) {
        this.toasts.addToast(toast);
    }
}
