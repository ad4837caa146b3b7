// Stand-in for Minecraft's text field under its intermediary name, on the Mojang-named EditBox.
package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.EditBox;

public class class_342 extends EditBox {
    /** Active: takes input. */
    public boolean field_22763 = true;

    public class_342(class_90003 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
    }

    @Override
    public boolean isActive() {
        return this.field_22763;
    }

    /** Sets the length limit. */
    public void method_1880(int maxLength) {
        this.setMaxLength(maxLength);
    }

    /** Sets the hint shown while empty. */
    public void method_47404(class_2561 hint) {
        this.setHint(hint);
    }

    /** Sets the listener told of each new text. */
    public void method_1863(Consumer<String> listener) {
        this.setResponder(listener);
    }

    /** The text typed. */
    public String method_1882() {
        return this.getValue();
    }
}
