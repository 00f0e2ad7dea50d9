// Stand-in for Minecraft's ArmorStand (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ArmorStand extends Entity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public boolean isMarker() { return marker; }

    /** A marker has no size. */
    @Override public AABB getBoundingBox() { return marker ? new AABB(getX(), getY(), getZ(), getX(), getY(), getZ()) : super.getBoundingBox(); }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Marker")) marker = tag.getBoolean("Marker"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putBoolean("Marker", marker); }
}
