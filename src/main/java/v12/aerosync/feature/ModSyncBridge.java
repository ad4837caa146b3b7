/*
 * Reaches an optional ModrinthIntegration class by reflection, so the rest of the code can pack or
 * install a mod manifest without referring to that class directly. The class is looked up once,
 * when ModSyncBridge is initialized. If the class is absent, isAvailable returns false and both
 * operations throw IOException. Every call goes through invoke, which finds a public static method
 * by name and parameter types and unwraps any exception that method throws.
 */
package v12.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Null when the class cannot be found; otherwise loaded but not yet initialized.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {}

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    /**
     * packManifest declares no InterruptedException, so an interruption restores the thread's
     * interrupt flag and is reported as an IOException.
     */
    public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
        try {
            invoke("packManifest", new Class<?>[] {ZipOutputStream.class, Path.class}, output, gameDir);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    /**
     * Unlike packManifest, this passes interruption through to the caller; the result is cast, so
     * the target must return an InstallResult or null.
     */
    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        return (InstallResult) invoke(
                "installManifest",
                new Class<?>[] {String.class, Path.class},
                manifestJson,
                gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }
        try {
            // The receiver passed to invoke is null, so only static methods on the class can be
            // reached.
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            // IOException and InterruptedException thrown inside the target keep their type, so
            // callers see them unwrapped; anything else is wrapped.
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
        // For the package v12.aerosync.feature this strips the last segment, giving v12.aerosync,
        // so the class looked up is v12.aerosync.modrinth.ModrinthIntegration.
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false defers the class's static initialization until its first method is
            // invoked.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration",
                    false,
                    ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    /**
     * Counts of installed and skipped entries, plus the names reported as missing.
     */
    public record InstallResult(int installed, int skipped, List<String> missing) {}
}
