// Stand-in for Fabric Loader's client launch: reads the mod's fabric.mod.json, applies its mixins, calls its client
// entrypoint and starts the stand-in client (a text console) on the pause screen.
package aerosync.launcher;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.ModMetadata;
import net.fabricmc.loader.api.Version;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    /** One per JVM, like Mixin's own state: later starts in the same JVM (tests) reuse it. */
    static volatile GameClassLoader gameLoader;

    private Launcher() {
    }

    /** {@code --gameDir DIR} (default {@code run}), {@code --face 1.21} for the 1.21 client (default 26.x); the console reads standard input. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String face = "26.x";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--face")) {
                face = args[++i];
            }
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        run(gameDir, face, new InputStreamReader(System.in, StandardCharsets.UTF_8), out);
        System.exit(0);
    }

    /** Starts the 26.x client with the given game directory and runs its console until quit or end of input. */
    public static void run(Path gameDir, Reader in, PrintStream out) throws Exception {
        run(gameDir, "26.x", in, out);
    }

    /** The same with the client's face: "1.21" is the intermediary-named client, opening its own pause screen. */
    public static synchronized void run(Path gameDir, String face, Reader in, PrintStream out) throws Exception {
        if (System.getProperty("iroh.ffi.library") == null) {
            System.setProperty("iroh.ffi.library", Path.of("target/native/libiroh_ffi.so").toAbsolutePath().toString());
        }
        JsonObject mod;
        // Only one fabric.mod.json is read, from the classpath, where Fabric Loader finds every
        // mod.
        try (InputStream json = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (json == null) {
                throw new IOException("no fabric.mod.json on the classpath");
            }
            mod = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Files.createDirectories(gameDir);
        ModMetadata metadata = new ModMetadata(mod.get("id").getAsString(), new Version(mod.get("version").getAsString()));
        FabricLoader.init(gameDir.toAbsolutePath(), List.of(new ModContainer(metadata)));

        if (gameLoader == null) {
            startMixin(mod);
        }
        // Only client entrypoints are called; Fabric Loader also calls main entrypoints before
        // them.
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has("client")) {
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                Class<?> type = Class.forName(entry.getAsString(), true, gameLoader);
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        Class.forName("aerosync.console.Console", true, gameLoader)
                .getMethod("run", Reader.class, PrintStream.class, String.class).invoke(null, in, out, face);
    }

    private static void startMixin(JsonObject mod) {
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader());
        gameLoader = loader;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (mod.has("mixins")) {
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.getAsString());
            }
        }
        LauncherMixinService service = (LauncherMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        loader.transformer = service.createTransformer();
    }
}
