/*
 * Looks up an optional integration class by reflection once, when this class is initialized, and
 * sends manifest packing and installing to it as static calls. Callers can check isAvailable
 * first; otherwise each call fails with an IOException when the class is absent. Exceptions thrown
 * inside the integration are unwrapped, so an IOException or InterruptedException reaches the
 * caller unchanged.
 */
package v03.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Boundary to the optional Modrinth integration. It is reached by reflection so that
 * this class still works when the integration class is not present in the build.
 */
public final class ModSyncBridge {

    /** ZIP entry holding the mod manifest. */
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Resolved once during static initialization and null when the class cannot be found, so
     * availability never changes for the life of this class.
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
            // Restores the interrupt flag, because this method cannot declare InterruptedException
            // and would otherwise hide the interruption from callers.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir) throws IOException, InterruptedException {
        // The cast requires the integration to return this bridge's InstallResult; any other type
        // raises ClassCastException rather than IOException.
        return (InstallResult) invoke("installManifest", new Class<?>[]{String.class, Path.class}, manifestJson, gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments) throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }
        try {
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            // A null receiver means the integration methods must be public static.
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
        // Drops the last package segment, so v03.aerosync.feature becomes v03.aerosync and the
        // lookup targets v03.aerosync.modrinth.ModrinthIntegration.
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            // Passing false defers the integration's static initialization until a method is first
            // invoked.
            return Class.forName(rootPackage + ".modrinth.ModrinthIntegration", false,
                    ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {
    }
}
