// Launcher part (stands in for Fabric Loader's Mixin service): serves classes to the Mixin library and runs its transformer.
package standin.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterDefault;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * The Mixin library finds this service through META-INF/services. Mixin is set up once per JVM; each boot of the
 * game gets a fresh {@link TransformingClassLoader}, which becomes the loader this service reads classes from.
 * The side (CLIENT with --client, else SERVER) decides whether the configs' "client" or "server" mixins apply;
 * Mixin reads it once, so the boots of one JVM are all of one side.
 */
public final class MixinLaunchService
        implements IMixinService, IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {

    private static IMixinTransformer transformer;
    private static TransformingClassLoader loader;
    private static final Set<String> configs = new HashSet<>();
    private static String side;

    private final ReEntranceLock lock = new ReEntranceLock(1);
    private final Map<String, ILogger> loggers = new ConcurrentHashMap<>();

    /** Bootstraps Mixin on the first call, adds the configs it has not seen yet, and serves classes from the loader. */
    static synchronized void boot(TransformingClassLoader gameLoader, Collection<String> mixinConfigs, boolean client)
            throws ReflectiveOperationException {
        String bootSide = client ? "CLIENT" : "SERVER";
        if (side != null && !side.equals(bootSide)) {
            throw new IllegalStateException("Mixin was set up for the " + side + " side in this JVM; a " + bootSide
                    + " boot needs a JVM of its own (for tests: surefire's reuseForks=false)");
        }
        side = bootSide;
        loader = gameLoader;
        // Fabric Loader sets Mixin up once per launch, but this method runs for every boot in the
        // JVM. Only the first call bootstraps Mixin and enters the phases. Later calls keep the
        // existing transformer, switch the loader that classes are read from, and add only the
        // configs that the set has not seen.
        boolean first = transformer == null;
        if (first) {
            MixinBootstrap.init();
            // As Fabric Loader does, before the configs are read.
            MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        }
        for (String config : mixinConfigs) {
            if (configs.add(config)) Mixins.addConfiguration(config);
        }
        if (first) {
            // As Fabric Loader does: the phases are entered through Mixin's package-private gotoPhase.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            if (transformer == null) throw new IllegalStateException("Mixin offered no transformer");
        }
    }

    static byte[] transform(String name, byte[] bytes) {
        return transformer == null ? bytes : transformer.transformClassBytes(name, name, bytes);
    }

    @Override public String getName() { return "standin"; }

    @Override public boolean isValid() { return true; }

    @Override public void prepare() {}

    @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }

    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
    }

    @Override public void init() {}

    @Override public void beginPhase() {}

    @Override public void checkEnv(Object bootSource) {}

    @Override public ReEntranceLock getReEntranceLock() { return lock; }

    @Override public String getSideName() { return side; }

    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }

    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_21; }

    @Override public ILogger getLogger(String name) { return loggers.computeIfAbsent(name, LoggerAdapterDefault::new); }

    @Override public IClassProvider getClassProvider() { return this; }

    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override public ITransformerProvider getTransformerProvider() { return this; }

    @Override public IClassTracker getClassTracker() { return this; }

    @Override public IMixinAuditTrail getAuditTrail() { return null; }

    @Override public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }

    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

    @Override public InputStream getResourceAsStream(String name) {
        ClassLoader from = loader != null ? loader : MixinLaunchService.class.getClassLoader();
        return from.getResourceAsStream(name);
    }

    // IClassProvider

    @Override public URL[] getClassPath() { return new URL[0]; }

    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinLaunchService.class.getClassLoader());
    }

    // IClassBytecodeProvider

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers flag is ignored here. The node is always built from what
     * loader.classBytes returns, or else from the system resource. Fabric Loader instead passes
     * that flag on when it fetches class bytes.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        String binaryName = name.replace('/', '.');
        byte[] bytes = loader.classBytes(binaryName);
        if (bytes == null) {
            // JDK and library classes that the game loader leaves to its parent.
            try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in != null) bytes = in.readAllBytes();
            } catch (IOException ignored) {
                // reported below as not found
            }
        }
        if (bytes == null) throw new ClassNotFoundException(binaryName);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // ITransformerProvider: no other transformers than Mixin's own.

    @Override public Collection<ITransformer> getTransformers() { return List.of(); }

    @Override public Collection<ITransformer> getDelegatedTransformers() { return List.of(); }

    @Override public void addTransformerExclusion(String name) {}

    // IClassTracker

    @Override public void registerInvalidClass(String className) {}

    @Override public boolean isClassLoaded(String className) { return loader != null && loader.isLoaded(className); }

    @Override public String getClassRestrictions(String className) { return ""; }
}
