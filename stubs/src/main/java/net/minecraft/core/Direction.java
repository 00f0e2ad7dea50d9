// Stand-in for Minecraft's Direction (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) { this.stepX = stepX; this.stepY = stepY; this.stepZ = stepZ; }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    public Direction getOpposite() {
        for (Direction d : values()) if (d.stepX == -stepX && d.stepY == -stepY && d.stepZ == -stepZ) return d;
        throw new AssertionError();
    }

    /** Turns a quarter to the right seen from above (north -> east); vertical directions are refused. */
    public Direction getClockWise() {
        if (stepY != 0) throw new IllegalStateException("Unable to get clockwise direction of " + this);
        for (Direction d : values()) if (d.stepY == 0 && d.stepX == -stepZ && d.stepZ == stepX) return d;
        throw new AssertionError();
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    @Override public String toString() { return getName(); }
}
