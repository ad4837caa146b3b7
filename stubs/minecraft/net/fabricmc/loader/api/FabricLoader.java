// Stand-in for Fabric Loader's FabricLoader: the game directory and the loaded mods, filled in by the stand-in launcher.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static volatile FabricLoader instance;

    private final Path gameDir;
    private final List<ModContainer> mods;

    private FabricLoader(Path gameDir, List<ModContainer> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
    }

    /** Called by the launcher before the game starts. */
    public static void init(Path gameDir, List<ModContainer> mods) {
        instance = new FabricLoader(gameDir, mods);
    }

    public static FabricLoader getInstance() {
        // Null until init runs; Fabric Loader's getInstance throws when called that early.
        return instance;
    }

    public Path getGameDir() {
        return this.gameDir;
    }

    public List<ModContainer> getAllMods() {
        return this.mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return this.mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }
}
