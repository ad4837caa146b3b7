// Stand-in for Minecraft's resource identifier under its intermediary name: a namespace and a path.
package net.minecraft;

/**
 * No character check, unlike Minecraft's identifier, which throws on invalid characters.
 */
public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
