/*
 * Forwards mod-manifest packing and installing to an optional integration class that is found by
 * reflection when this class loads. Each call fails with an IOException when that class is absent,
 * so callers can check isAvailable first. Exceptions thrown inside the integration are unwrapped:
 * IOException and InterruptedException reach callers unchanged, and anything else is wrapped.
 */
package v07.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";
    /**
     * Resolved once during static initialization and null when the integration class cannot be
     * found.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {
    }

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream outputZip, Path gameDir) throws IOException {
        try {
            invoke("packManifest", new Class<?>[]{ZipOutputStream.class, Path.class}, outputZip, gameDir);
        } catch (InterruptedException exception) {
            // packManifest cannot declare InterruptedException, so the interrupt flag is restored
            // before the exception is converted.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir) throws IOException, InterruptedException {
        // The cast needs the integration method to return this record type; any other type throws
        // ClassCastException.
        return (InstallResult) invoke("installManifest", new Class<?>[]{String.class, Path.class}, manifestJson, gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }
        try {
            // The method is looked up on every call by exact parameter types, and the null
            // receiver below requires it to be static.
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof IOException io) {
                throw io;
            }
            if (cause instanceof InterruptedException interrupted) {
                throw interrupted;
            }
            throw new IOException("Mod synchronization failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Mod synchronization integration is invalid", exception);
        }
    }

    // The integration is optional; it is looked up in the sibling "modrinth" package and may be absent.
    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For example, "v07.aerosync.feature" becomes "v07.aerosync".
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false loads the class without running its static initializers yet.
            return Class.forName(rootPackage + ".modrinth.ModrinthIntegration", false, ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {
    }
}
