// Stand-in for Minecraft's SectionPos (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    /** The 16-block section (chunk) coordinate holding a block coordinate; floors for negatives. */
    public static int blockToSectionCoord(int blockCoord) { return blockCoord >> 4; }
}
