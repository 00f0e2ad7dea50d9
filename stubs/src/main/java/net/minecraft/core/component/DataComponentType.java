// Stand-in for Minecraft's DataComponentType (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

/** A kind of data an item stack can carry, with how its value is written to and read from NBT. */
public final class DataComponentType<T> {
    private final Function<T, Tag> writer;
    private final Function<Tag, T> reader;

    DataComponentType(Function<T, Tag> writer, Function<Tag, T> reader) {
        this.writer = writer;
        this.reader = reader;
    }

    /** Host member: the value as NBT. */
    @SuppressWarnings("unchecked")
    public Tag encodeValue(Object value) { return writer.apply((T) value); }

    /** Host member: a value read back from what encodeValue wrote; throws when the tag does not fit. */
    public T decodeValue(Tag tag) { return reader.apply(tag); }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
}
