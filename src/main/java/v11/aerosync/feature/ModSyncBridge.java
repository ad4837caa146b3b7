/*
 * Forwards mod-manifest packing and installing to an integration class that is looked up by name
 * once, so the bridge loads even when that class is absent. Both public operations go through one
 * reflective helper that calls a static method by name and parameter types. That helper turns
 * failures into IOException but passes on the integration's own IOException and
 * InterruptedException unchanged. Callers can check isAvailable first, since every call throws
 * IOException when the class was not found.
 */
package v11.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/** Reflective bridge to the optional Modrinth integration, which may be absent from the build. */
public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";
    /**
     * Resolved during class initialization and null when the lookup fails, which invoke checks on
     * every call.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {}

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
        try {
            invoke("packManifest", new Class<?>[]{ZipOutputStream.class, Path.class}, output, gameDir);
        } catch (InterruptedException exception) {
            // packManifest may throw only IOException, so the interrupt flag is restored before
            // wrapping, letting callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        // The cast here sits outside invoke, so a result of another type fails with
        // ClassCastException rather than IOException.
        return (InstallResult) invoke(
                "installManifest",
                new Class<?>[]{String.class, Path.class},
                manifestJson,
                gameDir
        );
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }
        try {
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            // A null receiver is passed, so the integration methods must be static.
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            // Rethrow the integration's own checked exceptions unchanged
            Throwable cause = exception.getCause();
            if (cause instanceof IOException ioException) throw ioException;
            if (cause instanceof InterruptedException interruptedException) throw interruptedException;
            // Any other cause, including runtime exceptions, is wrapped with the cause kept.
            throw new IOException("Mod synchronization failed", cause);
        } catch (ReflectiveOperationException exception) {
            // Covers a method missing with that exact signature, or access failures.
            throw new IOException("Mod synchronization integration is invalid", exception);
        }
    }

    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // Drops the last segment: v11.aerosync.feature becomes v11.aerosync, giving
        // v11.aerosync.modrinth.ModrinthIntegration.
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false loads the class without running its static initializers yet.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration",
                    false,
                    ModSyncBridge.class.getClassLoader()
            );
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {}
}
