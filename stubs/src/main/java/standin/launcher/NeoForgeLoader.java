// Launcher part (stands in for FML's mod loading on NeoForge): constructs each @Mod class, then posts the registration events.
package standin.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * What FML and NeoForge do before the server starts: the game's paths and side, every mod of every
 * {@code META-INF/neoforge.mods.toml} on the class path constructed with its own mod bus (its {@code @Mod} class is
 * found by scanning the mod's own class path root), then on each mod bus a {@link RegisterEvent} per built-in
 * registry, the payload registration and, on a client, the renderer, HUD layer and sky registrations. The server's own events are posted on {@code NeoForge.EVENT_BUS} by the
 * game where it posts them.
 */
public final class NeoForgeLoader {

    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    /** The HUD layers the mods add, by id, in drawing order; the client draws them over its own HUD. */
    public static final LinkedHashMap<ResourceLocation, LayeredDraw.Layer> GUI_LAYERS = new LinkedHashMap<>();

    private NeoForgeLoader() {}

    /** Loads the mods and posts their registration events; returns them by mod id, in class path order. */
    public static Map<String, ModContainer> loadMods(Path gameDir, boolean client) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ClassLoader loader = NeoForgeLoader.class.getClassLoader();
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            List<String> modIds = modIds(url);
            Map<String, String> modClasses = scanModClasses(url);
            for (String modId : modIds) {
                String className = modClasses.get(modId);
                if (className == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + url);
                IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                ModContainer container = new ModContainer(modId, bus);
                construct(Class.forName(className, true, loader), container);
                mods.put(modId, container);
            }
        }
        for (Registry<?> registry : builtInRegistries()) post(mods, new RegisterEvent(registry.key(), registry));
        post(mods, new RegisterPayloadHandlersEvent());
        if (client) {
            post(mods, new EntityRenderersEvent.RegisterRenderers());
            post(mods, new RegisterGuiLayersEvent(GUI_LAYERS));
            post(mods, new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        }
        return mods;
    }

    /** Joins the client's player to its server player: each side's payloads reach the other side's NeoForge handlers. */
    static void connect(ServerPlayer serverPlayer, LocalPlayer clientPlayer) {
        serverPlayer.connection.sink = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket custom) NetworkRegistry.handle(custom.payload(), clientPlayer);
        };
        clientPlayer.connection.sink = packet -> {
            if (packet instanceof ServerboundCustomPayloadPacket custom) NetworkRegistry.handle(custom.payload(), serverPlayer);
        };
    }

    /** Posts one mod bus event to every mod, in load order. */
    public static void post(Map<String, ModContainer> mods, Event event) {
        for (ModContainer mod : mods.values()) mod.getEventBus().post(event);
    }

    /** The [[mods]] ids of one neoforge.mods.toml. */
    static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String table = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (line.startsWith("[")) table = line;
                else if (table.equals("[[mods]]") && line.matches("modId\\s*=.*")) {
                    ids.add(line.replaceAll("^modId\\s*=\\s*\"([^\"]*)\".*$", "$1"));
                }
            }
        }
        return ids;
    }

    /** The @Mod classes of the class path root holding the metadata, by their mod id, read with ASM as FML does. */
    private static Map<String, String> scanModClasses(URL toml) throws Exception {
        String spec = toml.toString();
        URI root = URI.create(spec.substring(0, spec.length() - "META-INF/neoforge.mods.toml".length()));
        Map<String, String> found = new LinkedHashMap<>();
        FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(root, Map.of()) : null;
        Path rootPath = Path.of(root);
        try (Stream<Path> files = Files.walk(rootPath)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String[] modId = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD_ANNOTATION)) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value")) modId[0] = (String) value;
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (modId[0] != null) {
                    String name = rootPath.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    found.put(modId[0], name.substring(0, name.length() - ".class".length()));
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
        return found;
    }

    /** Calls the mod's one public constructor, giving each parameter its mod bus, its container or the side. */
    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) throw new IllegalStateException(modClass + " must have exactly one public constructor");
        Class<?>[] types = constructors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = container.getEventBus();
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
            else throw new IllegalStateException(modClass + "'s constructor takes a " + types[i].getName() + ", which FML does not give");
        }
        constructors[0].newInstance(args);
    }

    /** The built-in registries, in their declaration order (the order the game creates them in). */
    private static List<Registry<?>> builtInRegistries() throws IllegalAccessException {
        List<Registry<?>> registries = new ArrayList<>();
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Registry.class.isAssignableFrom(field.getType())) {
                registries.add((Registry<?>) field.get(null));
            }
        }
        return registries;
    }
}
