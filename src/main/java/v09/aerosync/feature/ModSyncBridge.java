package v09.aerosync.feature;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Runtime bridge to the optional mod-synchronization integration.
 * <p>
 * The integration class is looked up reflectively, so builds without it
 * still load this class and report the feature as unavailable.
 */
public final class ModSyncBridge {
  public static final String MANIFEST_ENTRY = "aerosync/modrinth_mods.json";

  /**
   * Resolved once at class load; a null value means the feature is permanently unavailable for
   * this run.
   */
  private static final Class<?> INTEGRATION_CLASS = loadIntegrationClass();

  private ModSyncBridge() {
    // Utility class.
  }

  /**
   * Reports whether the bundled Modrinth integration is present.
   */
  public static boolean isAvailable() {
    return INTEGRATION_CLASS != null;
  }

  /**
   * Adds the Modrinth manifest entry through the integration.
   */
  public static void packManifest(ZipOutputStream output, Path gameDir) throws IOException {
    try {
      invoke("packManifest", new Class<?>[] {ZipOutputStream.class, Path.class},
          output, gameDir);
    } catch (InterruptedException exception) {
      // The interrupt flag is restored before converting to IOException, because this method
      // cannot declare InterruptedException.
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while creating the mod manifest", exception);
    }
  }

  /**
   * Installs the Modrinth manifest through the integration.
   */
  public static InstallResult installManifest(String manifestJson, Path gameDir)
      throws IOException, InterruptedException {
    return (InstallResult) invoke("installManifest", new Class<?>[] {String.class, Path.class},
        manifestJson, gameDir);
  }

  private static Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments)
      throws IOException, InterruptedException {
    if (INTEGRATION_CLASS == null) {
      throw new IOException("Mod synchronization is not available in this AeroSync build");
    }
    try {
      // Methods are resolved by exact name and parameter types on each call; the integration must
      // expose public static methods with these signatures, since the receiver passed is null.
      Method method = INTEGRATION_CLASS.getMethod(methodName, parameterTypes);
      return method.invoke(null, arguments);
    } catch (InvocationTargetException exception) {
      Throwable cause = exception.getCause();
      // Unwrapping keeps the integration's own I/O and interrupt failures visible to callers
      // instead of hiding them behind a generic wrapper.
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
    // The integration lives in a sibling "modrinth" package of this class's parent package, so
    // moving this class changes which name is looked up. Passing false defers static
    // initialization until a method is actually invoked.
    String rootPackage = featurePackage.substring(0, featurePackage.lastIndexOf('.'));
    try {
      return Class.forName(rootPackage + ".modrinth.ModrinthIntegration", false,
          ModSyncBridge.class.getClassLoader());
    } catch (ClassNotFoundException exception) {
      return null;
    }
  }

  /**
   * Result returned by the optional integration.
   */
  public record InstallResult(int installed, int skipped, List<String> missing) {
  }
}
