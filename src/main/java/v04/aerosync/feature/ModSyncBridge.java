/*
 * Forwards mod-manifest packing and installing to an optional integration class found by
 * reflection, so the code runs whether or not that class is present. The class is looked up once
 * at load time, and each public method calls a static method of the same name on it through
 * invoke. invoke unwraps failures so callers only ever see IOException or InterruptedException.
 * isAvailable lets callers check for the integration before calling.
 */
package v04.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Set once during static initialization; null means the integration is absent, and every later
     * invoke then throws IOException.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {
    }

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
        try {
            // This method cannot declare InterruptedException, so an interrupt restores the
            // thread's flag and is rethrown as IOException.
            invoke("packManifest", new Class<?>[]{ZipOutputStream.class, Path.class}, output, gameDir);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        // The cast assumes the integration's installManifest returns this nested record type.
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
            // The null receiver means the target method must be static.
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            // IOException and InterruptedException thrown inside the target pass through
            // unchanged; any other cause is wrapped.
            Throwable cause = exception.getCause();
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

    // The integration lives in a sibling package and may be absent from the build, so it is looked up reflectively.
    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For example, "v04.aerosync.feature" becomes "v04.aerosync", giving
        // "v04.aerosync.modrinth.ModrinthIntegration".
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false defers the class's static initialization until its first method is
            // invoked.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration",
                    false,
                    ModSyncBridge.class.getClassLoader()
            );
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {
    }
}
