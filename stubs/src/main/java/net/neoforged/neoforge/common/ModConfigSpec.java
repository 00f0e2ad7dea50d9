// Stand-in for NeoForge's ModConfigSpec (not served here): plain behaviour, only the members this mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = Collections.unmodifiableList(values);
        this.sectionComments = Collections.unmodifiableMap(sectionComments);
    }

    /** Host member: the values in definition order. */
    public List<ConfigValue<?>> values() {
        return values;
    }

    /** Host member: comments of the sections opened by push, keyed by section path. */
    public Map<List<String>, String> sectionComments() {
        return sectionComments;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sections = new LinkedHashMap<>();
        private final Set<List<String>> paths = new HashSet<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String path) {
            current.addAll(split(path));
            if (comment.length > 0) sections.put(List.copyOf(current), takeComment());
            return this;
        }

        public Builder pop() {
            // This stub throws IllegalStateException; NeoForge's pop reports popping past the root
            // with IllegalArgumentException.
            if (current.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, rangeComment(min, max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, rangeComment(min, max), min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(path(path), defaultValue, join(takeComment(), "Allowed Values: " + allowed)));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("push() without a matching pop(): " + current);
            return new ModConfigSpec(new ArrayList<>(values), new LinkedHashMap<>(sections));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!paths.add(value.getPath())) throw new IllegalArgumentException("Config value defined twice: " + value.getPath());
            values.add(value);
            return value;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private String rangeComment(Object min, Object max) {
            return join(takeComment(), "Range: " + min + " ~ " + max);
        }

        private String takeComment() {
            String text = String.join("\n", comment);
            comment = new String[0];
            return text;
        }

        private static String join(String comment, String line) {
            return comment.isEmpty() ? line : comment + "\n" + line;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            // Before any load this gives the default, whereas NeoForge's get throws
            // IllegalStateException while its config is not loaded.
            return value;
        }

        public void set(T value) {
            if (value == null) throw new IllegalArgumentException("null config value for " + path);
            this.value = value;
        }

        /** Host member: the comment written above the value (may be empty). */
        public String getComment() {
            return comment;
        }

        /** Host member: takes a value read from the file; a missing, wrong-typed or out-of-range one gives the default and false. */
        public boolean load(Object raw) {
            T read = raw == null ? null : convert(raw);
            value = read == null ? defaultValue : read;
            return read != null;
        }

        /** Host member: the current value in the form the file holds it. */
        public Object toFileValue() {
            return value;
        }

        /** The value for this raw file value, or null when it is not acceptable. */
        protected T convert(Object raw) {
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        protected Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte)) return null;
            long v = ((Number) raw).longValue();
            // An out-of-range number gives null here, so load falls back to the default;
            // NeoForge's range correction clamps such a number to the nearest bound instead.
            return v >= min && v <= max ? (int) v : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Double convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            return v >= min && v <= max ? v : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        protected T convert(Object raw) {
            String name = raw instanceof Enum<?> e ? e.name() : raw instanceof String s ? s : null;
            if (name == null) return null;
            for (T constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) return constant;
            }
            return null;
        }

        @Override
        public Object toFileValue() {
            return get().name();
        }
    }
}
