// Stand-in for Minecraft's HitResult (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.phys;

/** Where a ray ended and what it hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract Type getType();

    public Vec3 getLocation() { return location; }

    public enum Type { MISS, BLOCK, ENTITY }
}
