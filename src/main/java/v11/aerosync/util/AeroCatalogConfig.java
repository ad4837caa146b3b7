/*
 * Stores one boolean flag as a small JSON object in config/aerosync-catalog.json under the game
 * directory. Each read parses the file again and each write replaces it whole.
 */
package v11.aerosync.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import v13.aerosync.AeroSyncMod;

/**
 * The catalog's settings, kept in the game's config folder: whether the first-open warning was
 * accepted.
 */
public final class AeroCatalogConfig {
    private static final String WARNING_ACCEPTED = "warning_accepted";

    private AeroCatalogConfig() {
    }

    /**
     * Resolved again on each call from the loader's game directory, so no path is cached.
     */
    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("config").resolve("aerosync-catalog.json");
    }

    /** False while the file is absent or unreadable. */
    public static boolean isWarningAccepted() {
        try {
            // A parse error, a non-object body or a value of the wrong kind raises a
            // RuntimeException, which the catch below answers as false, like a missing file.
            JsonObject config = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            return config.has(WARNING_ACCEPTED) && config.get(WARNING_ACCEPTED).getAsBoolean();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static void setWarningAccepted(boolean accepted) {
        // The new object holds only this key, so any other key already in the file is dropped on
        // save.
        JsonObject config = new JsonObject();
        config.addProperty(WARNING_ACCEPTED, accepted);
        try {
            // The config folder may not exist yet in a fresh game directory.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), config.toString());
        } catch (IOException e) {
            // Failures are logged, not thrown, so the caller carries on and the next read still
            // sees the old or absent file.
            AeroSyncMod.LOGGER.error("Failed saving the catalog settings: {}", e.getMessage(), e);
        }
    }
}
