// Stand-in for Minecraft's client object under its intermediary name (the 1.21 face), on the Mojang-named Minecraft: its screen, resource packs, textures and toasts (their getters' names are this stand-in's choice).
package net.minecraft;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

public class class_310 extends Minecraft {
    private final class_90012 packs;
    private final class_90005 textures = new class_90005();
    private final class_90008 toasts = new class_90008(this.gui.toastManager());

    public class_310(Path gameDirectory) {
        super(gameDirectory);
        this.packs = new class_90012(gameDirectory.resolve("resourcepacks"));
    }

    /** The client. */
    public static class_310 method_1551() {
        return (class_310) Minecraft.getInstance();
    }

    /** Opens the screen; null returns to the game. */
    public void method_1507(class_437 screen) {
        this.gui.setScreen(screen);
    }

    /** The resource pack manager. */
    public class_90012 method_1520() {
        return this.packs;
    }

    /** Reloads resources: there are none to load in the stand-in, so it is done at once. */
    public CompletableFuture<Void> method_1521() {
        return CompletableFuture.completedFuture(null);
    }

    /** The texture manager. */
    public class_90005 method_90006() {
        return this.textures;
    }

    /** The toast manager. */
    public class_90008 method_90009() {
        return this.toasts;
    }
}
