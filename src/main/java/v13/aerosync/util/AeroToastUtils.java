package v13.aerosync.util;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import v13.aerosync.platform.AeroClientUi;

/**
 * Toasts with a translated title and a translated detail line taking one argument.
 */
public final class AeroToastUtils {

    private AeroToastUtils() {
    }

    /**
     * detailArg fills the detail key's placeholder. The title is translated with no arguments.
     */
    public static void showToast(String titleKey, String detailKey, String detailArg) {
        add(Component.translatable(titleKey), Component.translatable(detailKey, detailArg));
    }

    /** Same as showToast, with the title in red. */
    public static void showErrorToast(String titleKey, String detailKey, String detailArg) {
        add(Component.translatable(titleKey).withStyle(ChatFormatting.RED), Component.translatable(detailKey, detailArg));
    }

    /**
     * Both public methods end here, so every toast is a SystemToast with one title and one detail
     * line.
     */
    private static void add(Component title, Component detail) {
        AeroClientUi.toastManager(Minecraft.getInstance()).addToast(new SystemToast(title, detail));
    }
}
