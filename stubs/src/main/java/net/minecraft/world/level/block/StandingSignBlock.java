// Stand-in for Minecraft's StandingSignBlock (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block;

/** A sign on top of a block (no rotation kept). */
public class StandingSignBlock extends SignBlock {
    public StandingSignBlock(String id) { super(id); }
}
