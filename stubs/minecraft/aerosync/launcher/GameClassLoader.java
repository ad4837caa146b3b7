// Stand-in for Fabric Loader's transforming class loader: loads the game's and the mod's classes itself, through Mixin's transformer.
package aerosync.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Packages always taken from the launcher's own loader: the JDK, Mixin and ASM, the loader API and the launcher. */
    private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "net.fabricmc.", "aerosync.launcher."};

    final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();
    IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    boolean isLoaded(String name) {
        return this.findLoadedClass(name) != null;
    }

    /** The project's own classes (from class folders, not library jars) are the game's and the mod's. */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> c = this.findLoadedClass(name);
            if (c == null) {
                URL url = isShared(name) ? null : this.getParent().getResource(name.replace('.', '/') + ".class");
                // Only classes found in class folders are defined here; unlike Fabric's own
                // loader, classes from jars always come from the parent.
                if (url == null || !"file".equals(url.getProtocol())) {
                    return this.getParent().loadClass(name);
                }
                if (this.invalidClasses.contains(name)) {
                    throw new ClassNotFoundException(name + " may not be loaded (a mixin class)");
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = this.transformer.transformClassBytes(name, name, bytes);
                c = this.defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                this.resolveClass(c);
            }
            return c;
        }
    }

    private static boolean isShared(String name) {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
