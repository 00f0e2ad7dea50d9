// Stand-in for Minecraft's BlockPos (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public final class BlockPos {
    private static final int XZ_BITS = 26, Y_BITS = 12;
    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Packs x and z into 26 bits each and y into 12 bits (x high, then z, then y). */
    public long asLong() {
        long mXZ = (1L << XZ_BITS) - 1, mY = (1L << Y_BITS) - 1;
        return ((x & mXZ) << (XZ_BITS + Y_BITS)) | ((z & mXZ) << Y_BITS) | (y & mY);
    }

    /** Inverse of asLong, with sign extension of every field. */
    public static BlockPos of(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) ((packed << (64 - XZ_BITS - Y_BITS)) >> (64 - XZ_BITS));
        int y = (int) ((packed << (64 - Y_BITS)) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return below(1); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return new Vec3(x + 0.5, y + 0.5, z + 0.5); }

    public String toShortString() { return x + ", " + y + ", " + z; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
}
