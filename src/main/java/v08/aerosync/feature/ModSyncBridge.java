/*
 * Reaches an optional integration class by reflection, so callers can pack or install a mod
 * manifest without a compile-time dependency on it. The class is resolved once, when the bridge is
 * initialised, and isAvailable reports whether it was found. Both operations go through invoke,
 * which calls a public static method chosen by name and parameter types and turns failures into
 * IOException or InterruptedException.
 */
package v08.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Reflective bridge to the Modrinth integration, which is looked up in the
 * modrinth package beside this one and may be absent from the build.
 */
public final class ModSyncBridge {

    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Null means the integration is absent, and then every invoke throws IOException.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {}

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDir)
            throws IOException {
        try {
            invoke(
                    "packManifest",
                    new Class<?>[] { ZipOutputStream.class, Path.class },
                    output,
                    gameDir);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before wrapping, because this method can only declare
            // IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        // The cast assumes the integration returns this record type; any other type fails with
        // ClassCastException.
        return (InstallResult) invoke(
                "installManifest",
                new Class<?>[] { String.class, Path.class },
                manifestJson,
                gameDir);
    }

    private static Object invoke(
            String methodName,
            Class<?>[] parameterTypes,
            Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }

        try {
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            // The receiver is null, so the target method must be static.
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // Unwraps the reflection wrapper so that callers see the checked exception the target
            // actually threw.
            if (cause instanceof IOException ioException) {
                throw ioException;
            }
            if (cause instanceof InterruptedException interruptedException) {
                throw interruptedException;
            }
            throw new IOException("Mod synchronization failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Mod synchronization integration is invalid", exception);
        }
    }

    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For v08.aerosync.feature this gives v08.aerosync, so the lookup is
        // v08.aerosync.modrinth.ModrinthIntegration.
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false loads the class without running its static initialisers yet.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration",
                    false,
                    ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(
            int installed,
            int skipped,
            List<String> missing) {}
}
