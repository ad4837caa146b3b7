/*
 * Caches project icon textures by project id in two concurrent collections: REQUESTED marks ids
 * whose fetch has started, and READY holds ids whose texture is registered. getIconTexture can be
 * polled repeatedly; its first call for an id starts a background download, and later calls return
 * the texture once registration has run through the client's executor.
 */
package v11.aerosync.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

import v13.aerosync.AeroSyncMod;
import v13.aerosync.modrinth.ModrinthCatalogClient;

/**
 * Project icons: each fetched once, in the background, and registered as a texture on the client
 * thread.
 */
public final class AeroIconManager {
    /**
     * Never cleared, so an id whose fetch or load failed is not tried again during this run.
     */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    private static final Map<String, class_2960> READY = new ConcurrentHashMap<>();

    private AeroIconManager() {
    }

    /** The icon's texture; null while it loads, when it failed, or when the project has none. */
    public static @Nullable class_2960 getIconTexture(String projectId, String iconUrl) {
        if (iconUrl == null || iconUrl.isBlank()) {
            return null;
        }
        // add returns true for only one caller, so concurrent calls start a single fetch per
        // project id.
        if (REQUESTED.add(projectId)) {
            // The download runs on the common pool; registration is queued through execute, so
            // register always runs on the client side.
            CompletableFuture.supplyAsync(() -> fetch(iconUrl))
                    .thenAccept(image -> class_310.method_1551().execute(() -> register(projectId, image)))
                    .exceptionally(e -> {
                        AeroSyncMod.LOGGER.warn("Failed fetching the icon of {}: {}", projectId, e.getMessage());
                        return null;
                    });
        }
        return READY.get(projectId);
    }

    private static byte[] fetch(String url) {
        try {
            return ModrinthCatalogClient.getBytes(url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so the pool thread still sees it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void register(String projectId, byte[] image) {
        // Lowercased with the root locale so the path does not depend on the user's language;
        // project AbC becomes icons/abc in the mod's namespace.
        class_2960 id = new class_2960(AeroSyncMod.MOD_ID, "icons/" + projectId.toLowerCase(Locale.ROOT));
        try {
            class_310.method_1551().method_90006().method_90007(id, image);
            // Stored only after registration succeeded, so READY never holds an id for a texture
            // that failed to load.
            READY.put(projectId, id);
        } catch (IOException e) {
            AeroSyncMod.LOGGER.warn("Failed loading the icon of {}: {}", projectId, e.getMessage());
        }
    }
}
