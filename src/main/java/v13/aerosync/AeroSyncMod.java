package v13.aerosync;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client entrypoint named in fabric.mod.json.
 */
public class AeroSyncMod implements ClientModInitializer {
    public static final String MOD_ID = "aerosync";
    /**
     * Named after MOD_ID, so log lines carry the mod's id.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("AeroSync {} initialized", getVersion());
    }

    /** The version from the mod's metadata, shown on the pause-menu button. */
    public static String getVersion() {
        // Falls back to "unknown" when no container with MOD_ID is loaded.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }
}
