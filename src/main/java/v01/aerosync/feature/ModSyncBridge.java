/*
 * Forwards manifest packing and installing to an integration class in a sibling modrinth package,
 * which is looked up by name when this class initializes. If that class is absent, isAvailable
 * reports false and both calls fail with an IOException. Each call looks up a public static method
 * by name and exact parameter types and then invokes it reflectively. Failures thrown by the
 * target are unwrapped so that callers see only IOException or InterruptedException.
 */
package v01.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Reflective bridge to the optional Modrinth integration, which is looked up at runtime and may be
 * absent from a build.
 */
public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";
    /**
     * Resolved once during class initialization; null means the integration is absent from this
     * build.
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
            // The interrupt flag is restored because the InterruptedException is converted into an
            // IOException and would otherwise be lost to callers.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir)
            throws IOException, InterruptedException {
        return (InstallResult) invoke(
                "installManifest", new Class<?>[]{String.class, Path.class}, manifestJson, gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }
        try {
            // Looked up again on every call; passing null as the receiver below requires the
            // method to be static.
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // Runtime exceptions and errors from the target end up in the generic IOException
            // below rather than propagating unchanged.
            if (cause instanceof IOException ioException) throw ioException;
            if (cause instanceof InterruptedException interruptedException) throw interruptedException;
            throw new IOException("Mod synchronization failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Mod synchronization integration is invalid", exception);
        }
    }

    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For the package v01.aerosync.feature this gives v01.aerosync, so the lookup is
        // v01.aerosync.modrinth.ModrinthIntegration.
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false loads the class without running its static initializers until the
            // first reflective call.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration", false, ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {}
}
