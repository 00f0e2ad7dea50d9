// Stand-in for Minecraft's MinecartHopper (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A hopper minecart standing where it is put (no movement, no item transfer). */
public class MinecartHopper extends Entity {
    public MinecartHopper(EntityType<? extends MinecartHopper> type, Level level) { super(type, level); }

    public MinecartHopper(Level level, double x, double y, double z) {
        this(EntityType.HOPPER_MINECART, level);
        setPos(x, y, z);
    }
}
