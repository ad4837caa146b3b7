// Stand-in for Minecraft's ToastManager: keeps every toast added, in order.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        this.toasts.add(toast);
    }

    public List<Toast> toasts() {
        return this.toasts;
    }
}
