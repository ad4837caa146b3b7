package v13.aerosync.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

/**
 * Troca de tela e acesso ao gerenciador de toasts do cliente.
 */
public final class AeroClientUi {

    private AeroClientUi() {
    }

    /**
     * Every screen change in the mod goes through this method and this class, so the way the
     * client is reached is kept in one place.
     */
    public static void setScreen(Minecraft minecraft, Screen screen) {
        minecraft.gui.setScreen(screen);
    }

    public static ToastManager toastManager(Minecraft minecraft) {
        return minecraft.gui.toastManager();
    }
}
