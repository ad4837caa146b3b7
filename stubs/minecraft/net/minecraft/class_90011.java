// Stand-in for Minecraft's system toast (a name of this stand-in's choosing): the Mojang-named SystemToast, a title and a message line.
package net.minecraft;

import net.minecraft.client.gui.components.toasts.SystemToast;

public class class_90011 extends SystemToast {

    public class_90011(class_2561 title, class_2561 message) {
        super(title, message);
    }
}
