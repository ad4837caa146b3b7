/*
 * Exposes packing and installing of a mod manifest by calling a Modrinth integration class that is
 * looked up reflectively once, when this class is initialized. When that class is absent,
 * isAvailable returns false and both operations throw IOException. Each call goes through invoke,
 * which finds a public static method by name and parameter types and unwraps exceptions thrown
 * inside it.
 */
package v10.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Reaches the optional Modrinth integration reflectively, so this class still
 * works when that integration is not part of the build.
 */
public final class ModSyncBridge {

    /** ZIP entry name of the Modrinth mod manifest. */
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Resolved once during class initialization; null means the integration is absent.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {}

    /** Indicates whether the Modrinth integration is present in this build. */
    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
        try {
            invoke("packManifest", new Class<?>[] { ZipOutputStream.class, Path.class }, output, gameDir);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before converting the interruption into the IOException
            // this method declares.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        // The integration's installManifest must return this class's nested InstallResult record,
        // or the cast fails.
        return (InstallResult) invoke(
                "installManifest", new Class<?>[] { String.class, Path.class }, manifestJson, gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }

        try {
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            // The null target means only static integration methods are expected.
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // Checked causes are rethrown as-is, so callers see the integration's own exception
            // instead of the reflective wrapper.
            if (cause instanceof IOException ioException) {
                throw ioException;
            }
            if (cause instanceof InterruptedException interruptedException) {
                throw interruptedException;
            }
            throw new IOException("Mod synchronization failed", cause);
        } catch (ReflectiveOperationException exception) {
            // Covers lookup and access failures such as NoSuchMethodException and
            // IllegalAccessException.
            throw new IOException("Mod synchronization integration is invalid", exception);
        }
    }

    // Looks up the integration in the sibling "modrinth" package without initializing it.
    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For example, "v10.aerosync.feature" becomes "v10.aerosync", giving
        // "v10.aerosync.modrinth.ModrinthIntegration".
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false loads the class without running its static initializers until a method
            // is first invoked.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration",
                    false,
                    ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {}
}
