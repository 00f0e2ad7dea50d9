// Stand-in for Minecraft's HitResult (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.phys;

/** Where a ray ended and what it hit. */
public abstract class HitResult {
    protected HitResult(Vec3 location) { }

    public abstract Type getType();

    public enum Type { MISS, BLOCK }
}
