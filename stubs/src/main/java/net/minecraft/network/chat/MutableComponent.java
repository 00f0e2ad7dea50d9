// Stand-in for Minecraft's MutableComponent (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import net.minecraft.ChatFormatting;

/** The one Component implementation: literal text (key == null) or a translation key with arguments. */
public class MutableComponent implements Component {
    final String text;
    final String key;
    final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = Objects.requireNonNull(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    /** Same contents and style; siblings are copied too. */
    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args.clone());
        c.style = style;
        // Siblings are copied one by one here, while Minecraft's copy puts the same sibling
        // objects into a new list.
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : resolve());
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    /** The en_us pattern (or the key itself when unknown) with %s taking the next argument and %n$s the n-th. */
    private String resolve() {
        String pattern = Translations.MAP.get(key);
        if (pattern == null) return key;
        StringBuilder b = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0, last = 0;
        while (m.find()) {
            b.append(pattern, last, m.start());
            last = m.end();
            // An unsupported specifier is copied as written, and an out-of-range index adds
            // nothing. In both cases Minecraft instead shows the whole pattern unformatted.
            if (m.group(2).equals("%")) b.append('%');
            else if (!m.group(2).equals("s")) b.append(m.group());
            else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) b.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
            }
        }
        return b.append(pattern.substring(last)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.deepEquals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.deepHashCode(args), style, siblings); }

    @Override
    public String toString() {
        String contents = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.deepToString(args) + "}";
        // Minecraft's toString labels the parts as style= and siblings= inside one bracket, while
        // this stub prints the style and the sibling list in separate brackets without labels.
        return contents + (style.isEmpty() ? "" : "[" + style + "]") + (siblings.isEmpty() ? "" : siblings.toString());
    }

    /** Every assets/<namespace>/lang/en_us.json found on the class path (folders and jars), read once. */
    private static final class Translations {
        private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        static final Map<String, String> MAP = load();

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            Set<Path> seen = new HashSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
                if (!entry.isEmpty()) scan(Paths.get(entry), map, seen);
            // Class loaders may know folders or jars that java.class.path does not list.
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) loader = MutableComponent.class.getClassLoader();
                for (Enumeration<URL> e = loader.getResources("assets"); e.hasMoreElements(); ) {
                    URL url = e.nextElement();
                    if (url.getProtocol().equals("file")) scan(Paths.get(url.toURI()).getParent(), map, seen);
                    else if (url.getProtocol().equals("jar"))
                        scan(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()), map, seen);
                }
            } catch (Exception ignored) {
                // the class path entries above are what is left
            }
            return map;
        }

        private static void scan(Path entry, Map<String, String> map, Set<Path> seen) {
            try {
                entry = entry.toAbsolutePath().normalize();
                if (!seen.add(entry) || !Files.exists(entry)) return;
                if (Files.isDirectory(entry)) {
                    Path assets = entry.resolve("assets");
                    if (!Files.isDirectory(assets)) return;
                    try (Stream<Path> namespaces = Files.list(assets)) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path lang = ns.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(lang)) try (InputStream in = Files.newInputStream(lang)) { read(in, map); }
                        }
                    }
                } else {
                    try (JarFile jar = new JarFile(entry.toFile())) {
                        for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            ZipEntry z = e.nextElement();
                            if (LANG_FILE.matcher(z.getName()).matches()) try (InputStream in = jar.getInputStream(z)) { read(in, map); }
                        }
                        // A jar can list more entries in its manifest (as test runners' launcher jars do).
                        Manifest manifest = jar.getManifest();
                        String extra = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                        if (extra != null) for (String ref : extra.trim().split("\\s+")) {
                            if (ref.isEmpty()) continue;
                            try {
                                scan(Paths.get(new URL(entry.toUri().toURL(), ref).toURI()), map, seen);
                            } catch (Exception ignored) {
                                // not a file reference
                            }
                        }
                    }
                }
            } catch (IOException ignored) {
                // unreadable entry: no translations from it
            }
        }

        private static void read(InputStream in, Map<String, String> map) throws IOException {
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
            } catch (RuntimeException badJson) {
                // not a language file we can read
            }
        }
    }
}
