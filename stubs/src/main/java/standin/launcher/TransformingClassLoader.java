// Launcher part (stands in for Fabric Loader's Knot class loader): defines game and mod classes with their mixins applied.
package standin.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * Child-first over the class path: every class of the game, the stand-in and the mods is defined here, after the
 * Mixin transformer has seen its bytes. The Mixin library, ASM, the boot classes of the launcher and a few plain
 * libraries come from the parent, so that one copy of them serves every boot.
 */
final class TransformingClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Package prefixes taken from the parent loader. */
    private static final List<String> PARENT_PACKAGES = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "com.google.gson.", "com.google.common.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.");

    /** The launcher's own boot classes, which set this loader up. */
    private static final Set<String> BOOT_CLASSES = Set.of(Launcher.class.getName(),
            TransformingClassLoader.class.getName(), MixinLaunchService.class.getName(),
            MixinProperties.class.getName());

    TransformingClassLoader(URL[] classpath, ClassLoader parent) {
        super("standin-game", classpath, parent);
    }

    private static boolean fromParent(String name) {
        for (String prefix : PARENT_PACKAGES) if (name.startsWith(prefix)) return true;
        int nested = name.indexOf('$');
        return BOOT_CLASSES.contains(nested < 0 ? name : name.substring(0, nested));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = fromParent(name) ? null : classBytes(name);
                if (bytes == null) return super.loadClass(name, resolve);
                bytes = MixinLaunchService.transform(name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Resources of the class path once (the parent sees the same class path), then the parent's own. */
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Enumeration<URL> own = findResources(name);
        return own.hasMoreElements() ? own : getParent().getResources(name);
    }

    /** The untransformed bytes of a class on this loader's class path, or null. */
    byte[] classBytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    boolean isLoaded(String name) {
        synchronized (getClassLoadingLock(name)) {
            return findLoadedClass(name) != null;
        }
    }
}
