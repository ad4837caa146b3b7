/*
 * Routes mod-manifest packing and installing to an optional integration class through reflection,
 * so the program still loads when that class is absent. The class is looked up once, when this
 * class initializes, and isAvailable reports whether the lookup found it. Both entry points go
 * through invoke, which finds a public static method by name and parameter types and unwraps what
 * the target throws.
 */
package v05.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

public final class ModSyncBridge {
    public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

    private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

    private ModSyncBridge() {}

    public static boolean isAvailable() {
        return INTEGRATION_CLASS != null;
    }

    public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
        try {
            invoke("packManifest", new Class<?>[]{ZipOutputStream.class, Path.class}, output, gameDir);
        } catch (InterruptedException exception) {
            // packManifest cannot declare InterruptedException, so the interrupt flag is restored
            // before the interruption is wrapped in an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while creating the mod manifest", exception);
        }
    }

    public static InstallResult installManifest(String manifestJson, Path gameDir) throws IOException, InterruptedException {
        // The cast requires the integration to return this nested record type; any other type
        // raises ClassCastException here.
        return (InstallResult) invoke("installManifest", new Class<?>[]{String.class, Path.class}, manifestJson, gameDir);
    }

    private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
            throws IOException, InterruptedException {
        if (INTEGRATION_CLASS == null) {
            throw new IOException("Mod synchronization is not available in this AeroSync build");
        }
        try {
            Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
            // The receiver is null because only static methods are looked up.
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // The target's own IOException or InterruptedException reaches the caller unchanged;
            // any other cause, including runtime exceptions, is wrapped.
            if (cause instanceof IOException ioException) throw ioException;
            if (cause instanceof InterruptedException interruptedException) throw interruptedException;
            throw new IOException("Mod synchronization failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Mod synchronization integration is invalid", exception);
        }
    }

    // The integration lives in a sibling package and may be absent from the build.
    private static Class<?> loadIntegrationClass() {
        String featurePackage = ModSyncBridge.class.getPackageName();
        // For example, "v05.aerosync.feature" becomes "v05.aerosync", giving
        // "v05.aerosync.modrinth.ModrinthIntegration".
        String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
        try {
            return Class.forName(rootPackage + ".modrinth.ModrinthIntegration", false,
                    ModSyncBridge.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    public record InstallResult(int installed, int skipped, List<String> missing) {
    }
}
