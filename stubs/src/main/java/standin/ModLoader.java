// Stand-in host: the loader, doing for the mod what NeoForge does before the server starts (STANDIN.md "Loader", steps 1-3).
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static boolean loaded;

    private record LoadedMod(String id, IEventBus bus, ModContainer container) {
    }

    private ModLoader() {
    }

    /** Finds, constructs and configures every mod on the classpath; a second call does nothing. */
    public static synchronized void load(Path gameDir) {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        List<LoadedMod> mods = new ArrayList<>();
        try {
            // Mods are found through every mods.toml on the classpath; unlike NeoForge, no mods
            // folder is read.
            List<URL> tomls = Collections.list(loader.getResources(MODS_TOML));
            if (tomls.isEmpty()) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
            for (URL toml : tomls) {
                List<String> classes = classNames(toml);
                for (String modId : modIds(toml)) mods.add(construct(modId, classes, loader));
            }
            for (LoadedMod mod : mods) {
                for (ModConfig config : mod.container().getConfigs()) {
                    // Every config, of any type, is read from config/ at load; NeoForge reads
                    // SERVER configs from the world's serverconfig folder when the server starts.
                    loadConfig(gameDir.resolve("config").resolve(config.getFileName()), config.getSpec());
                    mod.bus().post(new ModConfigEvent.Loading(config));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only common setup and tab building are posted; FML also posts client or dedicated-server
        // setup, inter-mod comms and load-complete events.
        mods.forEach(mod -> mod.bus().post(new FMLCommonSetupEvent()));
        mods.forEach(mod -> mod.bus().post(new BuildCreativeModeTabContentsEvent()));
    }

    private static List<String> modIds(URL toml) throws IOException {
        CommentedConfig config;
        try (InputStream in = toml.openStream()) {
            config = new TomlParser().parse(in);
        }
        List<Config> entries = config.get("mods");
        if (entries == null || entries.isEmpty()) throw new IllegalStateException("No [[mods]] entry in " + toml);
        return entries.stream().map(entry -> entry.<String>get("modId")).collect(Collectors.toList());
    }

    /** Names of the classes in the classpath entry (jar or folder) that holds the given mods.toml. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> entries;
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                entries = jar.stream().map(entry -> entry.getName()).collect(Collectors.toList());
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                entries = files.filter(Files::isRegularFile)
                        .map(file -> root.relativize(file).toString().replace(java.io.File.separatorChar, '/'))
                        .collect(Collectors.toList());
            }
        }
        return entries.stream()
                .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class"))
                .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                .sorted().collect(Collectors.toList());
    }

    private static LoadedMod construct(String modId, List<String> classNames, ClassLoader loader) {
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> type;
            try {
                // Candidate classes are loaded here, though not initialised; FML instead reads
                // annotations from scan data without loading the classes.
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = type;
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().equals(modId) || subscriber.modid().isEmpty())) subscribers.add(type);
        }
        if (modClass == null) throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") next to its " + MODS_TOML);

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId);
        newInstance(modClass, modBus, container);
        // Subscribers are registered whatever Dist their annotation names, unlike FML, which skips
        // those meant for the other side.
        for (Class<?> type : subscribers) {
            EventBusSubscriber.Bus bus = type.getAnnotation(EventBusSubscriber.class).bus();
            (bus == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        LOGGER.info("Loaded mod {} ({}, {} event subscriber classes)", modId, modClass.getName(), subscribers.size());
        return new LoadedMod(modId, modBus, container);
    }

    /** Calls the constructor whose parameters are all IEventBus or ModContainer. */
    private static void newInstance(Class<?> modClass, IEventBus modBus, ModContainer container) {
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                // Only IEventBus and ModContainer are injected; FML also accepts a Dist parameter.
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else fits = false;
            }
            if (!fits) continue;
            try {
                constructor.setAccessible(true);
                constructor.newInstance(args);
                return;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer)");
    }

    /**
     * Writes the file with the spec's defaults and comments when it is missing, then reads it: a missing, wrong-typed or
     * out-of-range value falls back to its default, and the file is rewritten with the corrected values.
     */
    static void loadConfig(Path file, ModConfigSpec spec) throws IOException {
        Files.createDirectories(file.getParent());
        boolean exists = Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            if (exists) {
                try {
                    config.load();
                } catch (ParsingException e) {
                    Path backup = file.resolveSibling(file.getFileName() + ".bak");
                    LOGGER.warn("Config {} is not valid TOML ({}); moved to {} and written anew", file, e.getMessage(), backup);
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    config.clear();
                    exists = false;
                }
            }
            boolean rewrite = !exists;
            for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                Object raw = exists ? rawValue(config, value.getPath()) : null;
                if (value.load(raw)) continue;
                if (exists) {
                    LOGGER.warn("Config {}: {} = {} is missing or not valid; using the default {}",
                            file.getFileName(), String.join(".", value.getPath()), raw, value.getDefault());
                }
                config.set(value.getPath(), value.toFileValue());
                rewrite = true;
            }
            if (rewrite) {
                spec.sectionComments().forEach((path, comment) -> config.setComment(path, commentText(comment)));
                for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                    if (!value.getComment().isEmpty()) config.setComment(value.getPath(), commentText(value.getComment()));
                }
                config.save();
            }
        }
    }

    private static Object rawValue(Config config, List<String> path) {
        try {
            return config.get(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String commentText(String comment) {
        return comment.lines().map(line -> " " + line).collect(Collectors.joining("\n"));
    }
}
