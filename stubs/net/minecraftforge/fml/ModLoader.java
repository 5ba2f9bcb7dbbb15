// Stand-in for FML's mod loading: finds each mod by its META-INF/mods.toml, constructs its @Mod class,
// registers its @Mod.EventBusSubscriber classes, loads its configs from config/ under the game
// directory (the working directory) and posts the setup events. Not the real class; one process.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import tarotcards.TarotCardsItems;

public class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    /** Loads every mod on the classpath once; later calls do nothing. */
    public static synchronized void load(Dist dist) {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = dist;
        Bootstrap.bootStrap();
        TarotCardsItems.register();
        try {
            for (URL modsToml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                loadModFile(modsToml, dist);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loadConfigs(ModConfigEvent.Loading::new);
        if (dist == Dist.CLIENT) {
            for (ModContainer mod : MODS) mod.getEventBus().post(new FMLClientSetupEvent());
            for (ModContainer mod : MODS) mod.getEventBus().post(new RegisterKeyMappingsEvent());
        }
    }

    /** The game's file watcher: config files read again after a change, then ModConfigEvent.Reloading. */
    public static synchronized void reloadConfigs() { loadConfigs(ModConfigEvent.Reloading::new); }

    /**
     * Each call reads every config of every mod and posts one event per config to that mod's bus.
     * FML's file watcher reloads only the changed file and posts Reloading for that config alone.
     */
    private static void loadConfigs(Supplier<ModConfigEvent> event) {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().load(configFile(config));
                mod.getEventBus().post(event.get());
            }
        }
    }

    public static Path configFile(ModConfig config) {
        return Paths.get(System.getProperty("user.dir"), "config", config.getFileName());
    }

    private static void loadModFile(URL modsToml, Dist dist) throws IOException {
        List<String> modIds = new ArrayList<>();
        try (InputStream in = modsToml.openStream()) {
            for (Config mod : new TomlParser().parse(in).<List<Config>>get("mods")) modIds.add(mod.get("modId"));
        }
        List<Class<?>> classes = scan(modsToml);
        for (String modId : modIds) {
            ModContainer container = new ModContainer(modId);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                for (Class<?> cls : classes) {
                    Mod mod = cls.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) cls.getConstructor().newInstance();
                }
                for (Class<?> cls : classes) {
                    Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
                    if (sub == null || !(sub.modid().isEmpty() ? modIds.get(0) : sub.modid()).equals(modId)) continue;
                    if (!Arrays.asList(sub.value()).contains(dist)) continue;
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(cls);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to load mod " + modId, e);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
            MODS.add(container);
        }
    }

    /** Every class of the mod file (folder or jar) that holds this mods.toml. */
    private static List<Class<?>> scan(URL modsToml) throws IOException {
        Path root;
        try {
            URI uri = modsToml.toURI();
            if ("jar".equals(uri.getScheme())) {
                String jar = uri.getSchemeSpecificPart();
                root = FileSystems.newFileSystem(Paths.get(URI.create(jar.substring(0, jar.indexOf("!/"))))).getPath("/");
            } else {
                root = Paths.get(uri).getParent().getParent();
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // Not loadable here (an optional dependency is missing): FML skips it too.
                }
            }
        }
        return classes;
    }
}
