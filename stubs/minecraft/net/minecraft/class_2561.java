// Stand-in for Minecraft's text under its intermediary name: the Mojang-named Component, with a style kept nowhere (nothing is drawn).
package net.minecraft;

import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;

public class class_2561 extends Component {

    private class_2561(String text, String key, Object[] args) {
        super(text, key, args);
    }

    /** Literal text. */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, null);
    }

    /** Translatable text. */
    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    /** Translatable text with arguments. */
    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    /** Restyles the text; styles are not drawn here. */
    public class_2561 method_27694(UnaryOperator<class_90001> change) {
        // The changed style is dropped and a fresh style is passed in; Minecraft keeps the result
        // on the text.
        change.apply(new class_90001());
        return this;
    }
}
