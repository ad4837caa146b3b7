/*
 * Resolves an optional integration class by name, once, when this class initializes. It then
 * forwards manifest packing and installation to that class's static methods by reflection. If the
 * class is absent, each call fails with an IOException rather than a linkage error. Exceptions
 * thrown inside the target method are unwrapped, so IO and interrupt failures reach callers as
 * their own types, and anything else is wrapped in an IOException.
 */
package v13.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Small reflective bridge for the optional Modrinth integration.
 * The integration is only used when its classes are present in the final artifact.
 */
public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    /**
     * Null when the integration class cannot be found; isAvailable and invoke both test this.
     */
    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {}

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDirectory)
            throws IOException {
        try {
            invoke("packManifest", new Class<?>[] { ZipOutputStream.class, Path.class }, output, gameDirectory);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String payload, Path gameDirectory)
            throws IOException, InterruptedException {
        // The cast requires the target's installManifest to return this nested record type; any
        // other return type ends in a ClassCastException here.
        return (InstallResult) invoke("installManifest",
                new Class<?>[] { String.class, Path.class },
                payload,
                gameDirectory);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }

        try {
            // getMethod finds only public methods with exactly these parameter types. Passing null
            // as the receiver means the target must be static.
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            // Reflection wraps whatever the target threw, so the cause is rethrown directly when
            // it is an IOException or an InterruptedException.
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
        String rootPackage = ModSyncBridge.class.getPackageName();
        // Drops the last package segment. For example, v13.aerosync.feature becomes v13.aerosync,
        // and the lookup name becomes v13.aerosync.modrinth.ModrinthIntegration.
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf('.'));
        try {
            // Passing false for initialize means the integration's static initializers do not run
            // just because its presence is checked.
            return Class.forName(
                    rootPackage + ".modrinth.ModrinthIntegration",
                    false,
                    ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    /**
     * Counts of installed and skipped entries plus a list of strings for those reported missing,
     * as returned by the integration's installManifest.
     */
    public record InstallResult(int installed, int skipped, List<String> missing) {}
}
