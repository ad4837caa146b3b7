/*
 * Reaches an optional mod-sync integration class through reflection, so this bridge works whether
 * or not that class is present. The class is looked up once, when the bridge is initialized. If it
 * is absent, isAvailable returns false and each call fails with an IOException. Each call looks up
 * a public static method by name and parameter types, then unwraps what that method throws.
 */
package v02.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

public final class ModSyncBridge {

    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Resolved once during class initialization; null means the integration is not present.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {
    }

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
        try {
            invoke("packManifest", new Class<?>[]{ZipOutputStream.class, Path.class}, output, gameDir);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        // The integration method must return this bridge's InstallResult record for the cast to
        // succeed.
        return (InstallResult) invoke("installManifest", new Class<?>[]{String.class, Path.class}, manifestJson, gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }

        try {
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            // The receiver is null because the target method must be static.
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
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

    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For example, "v02.aerosync.feature" becomes "v02.aerosync", so the lookup is for
        // "v02.aerosync.modrinth.ModrinthIntegration".
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false defers the integration's static initialization until one of its
            // methods is invoked.
            return Class.forName(rootPackage + ".modrinth.ModrinthIntegration", false, ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {
    }
}
