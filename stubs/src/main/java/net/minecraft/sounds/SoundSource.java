// Stand-in for Minecraft's SoundSource (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.sounds;

/** The volume channel a sound plays on. */
public enum SoundSource {
    BLOCKS
}
