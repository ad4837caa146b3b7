// Stand-in for Minecraft's chat Component: literal or translatable text (keys from the loaded lang files), with styles kept but not drawn.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * A single class here, where Minecraft's Component is an interface.
 */
public class Component {
    /**
     * Only %s and %N$s are replaced, so a %% stays as two percent signs, unlike Minecraft, which
     * turns it into one.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();

    protected Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, null);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public Component withStyle(ChatFormatting... formats) {
        this.styles.addAll(List.of(formats));
        return this;
    }

    public List<ChatFormatting> getStyles() {
        return this.styles;
    }

    public String getString() {
        if (this.key == null) {
            return this.text;
        }
        Matcher m = ARG.matcher(Language.getInstance().getOrDefault(this.key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = i < this.args.length ? this.args[i] : "";
            String s = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            m.appendReplacement(out, Matcher.quoteReplacement(s));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
