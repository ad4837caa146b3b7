package v11.aerosync.util;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_90011;

/**
 * Toasts with a translated title and a translated detail line taking one argument.
 */
public final class AeroToastUtils {

    private AeroToastUtils() {
    }

    public static void showToast(String titleKey, String detailKey, String detailArg) {
        // The detail key receives detailArg as its single format argument; the title takes none.
        add(class_2561.method_43471(titleKey), class_2561.method_43469(detailKey, detailArg));
    }

    /** Same as showToast, with the title in red. */
    public static void showErrorToast(String titleKey, String detailKey, String detailArg) {
        // The red is 0xFF5555 as RGB; the detail line keeps its default style.
        add(class_2561.method_43471(titleKey).method_27694(style -> style.method_90002(0xFF5555)), class_2561.method_43469(detailKey, detailArg));
    }

    private static void add(class_2561 title, class_2561 detail) {
        class_310.method_1551().method_90009().method_90010(new class_90011(title, detail));
    }
}
