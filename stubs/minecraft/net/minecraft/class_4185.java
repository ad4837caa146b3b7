// Stand-in for Minecraft's Button and its builder under their intermediary names (the builder's name is this stand-in's choice), on the Mojang-named Button.
package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;

public class class_4185 extends Button implements class_364, class_6379 {
    /** Active: takes clicks. */
    public boolean field_22763 = true;
    /** Visible: shown and clickable at all. */
    public boolean field_22764 = true;

    protected class_4185(int x, int y, int width, int height, class_2561 message, Consumer<class_4185> onPress) {
        super(x, y, width, height, message, b -> onPress.accept((class_4185) b));
    }

    /** A builder; a click runs onPress. */
    public static class_90004 method_46430(class_2561 message, Consumer<class_4185> onPress) {
        return new class_90004(message, onPress);
    }

    @Override
    public boolean isActive() {
        return this.field_22763;
    }

    @Override
    public boolean isVisible() {
        return this.field_22764;
    }

    /** Sets the label. */
    public void method_25355(class_2561 message) {
        this.setMessage(message);
    }

    /** Sets x. */
    public void method_46421(int x) {
        this.setX(x);
    }

    /** Sets y. */
    public void method_46419(int y) {
        this.setY(y);
    }

    /** Render. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.extractRenderState(context.graphics, mouseX, mouseY, delta);
    }

    public static class class_90004 {
        private final class_2561 message;
        private final Consumer<class_4185> onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_90004(class_2561 message, Consumer<class_4185> onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Position and size. */
        public class_90004 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Builds the button. */
        public class_4185 method_46431() {
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
