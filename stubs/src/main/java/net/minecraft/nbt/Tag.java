// Stand-in for Minecraft's NBT Tag (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value; each kind has its type id, written as the game's binary NBT layout. */
public interface Tag {
    int TAG_END = 0, TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11,
            TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput out) throws IOException;

    default String getAsString() { return toString(); }
}
