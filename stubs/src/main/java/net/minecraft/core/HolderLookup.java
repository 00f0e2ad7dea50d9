// Stand-in for Minecraft's HolderLookup (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Registry access handed to save/load code; nothing here depends on it. */
    interface Provider {}
}
