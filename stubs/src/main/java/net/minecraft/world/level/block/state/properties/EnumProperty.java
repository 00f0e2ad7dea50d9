// Stand-in for Minecraft's EnumProperty (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Enum values are written as their lower-case constant names (north, left, wall). */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> valueClass, List<T> values) { super(name, valueClass, values); }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> valueClass) {
        return new EnumProperty<>(name, valueClass, Arrays.asList(valueClass.getEnumConstants()));
    }

    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
