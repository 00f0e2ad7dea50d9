// Stand-in for Minecraft's Direction (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import javax.annotation.Nullable;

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

    @Nullable
    public static Direction byName(@Nullable String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    @Override public String toString() { return getName(); }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        public boolean test(@Nullable Direction d) { return faces.contains(d); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
