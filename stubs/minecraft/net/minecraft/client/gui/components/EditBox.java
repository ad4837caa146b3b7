// Stand-in for Minecraft's EditBox: a one-line text field with a length limit, a hint and a responder told of each new value.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * setMaxLength always calls the responder through setValue, whereas Minecraft's calls it only when
 * the value gets cut.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        this.setValue(this.value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public Component getHint() {
        return this.hint;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }
}
