/*
 * Reaches an optional mod-sync integration class through reflection, so callers compile and run
 * whether or not it is present. The class is looked up once when this bridge is initialized, and
 * each public operation goes through invoke, which calls a static method of that class by name and
 * parameter types. If the class is absent, isAvailable returns false and both operations throw
 * IOException.
 */
package v06.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Runtime bridge to the optional Modrinth integration.
 * <p>
 * The integration is loaded through reflection, so a build without the mod-synchronization module still works and
 * mod-sync attempts fail with an {@link IOException} instead of a {@code NoClassDefFoundError}.
 */
public final class ModSyncBridge {

	public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

	/**
	 * Resolved once during class initialization; null means the integration class was not found.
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
			// packManifest cannot declare InterruptedException, so the interrupt flag is restored
			// before wrapping it.
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while creating the mod manifest", exception);
		}
	}

	public static InstallResult installManifest(String manifestJson, Path gameDir)
			throws IOException, InterruptedException {
		return (InstallResult) invoke("installManifest", new Class<?>[]{String.class, Path.class}, manifestJson, gameDir);
	}

	private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
			throws IOException, InterruptedException {
		if (INTEGRATION_CLASS == null) {
			throw new IOException("Mod synchronization is not available in this AeroSync build");
		}
		try {
			// getMethod only finds public methods, and the null receiver below means the target
			// must be static.
			Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
			return method.invoke(null, arguments);
		} catch (InvocationTargetException exception) {
			Throwable cause = exception.getCause();
			// The integration's own IOException or InterruptedException reaches callers unchanged;
			// any other failure is wrapped.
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
		// For example, "v06.aerosync.feature" becomes "v06.aerosync", giving
		// "v06.aerosync.modrinth.ModrinthIntegration". Passing false to forName defers static
		// initialization until the first reflective call.
		String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
		try {
			return Class.forName(rootPackage + ".modrinth.ModrinthIntegration", false, ModSyncBridge.class.getClassLoader());
		} catch (ClassNotFoundException exception) {
			return null;
		}
	}

	public record InstallResult(int installed, int skipped, List<String> missing) {
	}
}
