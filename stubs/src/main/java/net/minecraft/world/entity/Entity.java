// Stand-in for Minecraft's Entity (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Something in a level with a position and a look direction (yaw 0 faces +z/south, 90 faces -x/west; pitch 90 faces
 * down). Saved as X/Y/Z, Yaw/Pitch, UUID, Tags, NoGravity, Invisible plus the subclass's own keys; load reads only the
 * keys present.
 */
public abstract class Entity {
    private static final double PICK_STEP = 0.01;
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean noGravity, invisible, removed, shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) { this(type, level, level.newEntityUUID()); }

    protected Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public UUID getUUID() { return uuid; }
    public String getScoreboardName() { return uuid.toString(); }
    /**
     * Gives the type id's path as a literal, where Minecraft uses the custom name or the type's
     * translated description.
     */
    public Component getName() { return Component.literal(EntityType.getKey(type).getPath()); }
    public Component getDisplayName() { return getName(); }
    public void sendSystemMessage(Component message) { }

    // --- position and look ---

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public float getEyeHeight() { return type.getHeight() * 0.85f; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getViewVector(float partialTicks) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Walks the look ray from the eyes in small steps; the first non-air block is a BLOCK hit on the face entered. */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 eye = getEyePosition();
        Vec3 dir = getViewVector(partialTicks);
        BlockPos prev = null;
        // Samples the ray every 0.01 blocks, treats any non-air block as a full cube and ignores
        // hitFluids, where Minecraft clips exactly against block shapes and fluids on request.
        int steps = (int) Math.ceil(distance / PICK_STEP);
        for (int i = 0; i <= steps; i++) {
            double t = Math.min(i * PICK_STEP, distance);
            Vec3 at = new Vec3(eye.x + dir.x * t, eye.y + dir.y * t, eye.z + dir.z * t);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(prev)) continue;
            if (!level.getBlockState(pos).isAir()) {
                Direction face = prev == null ? nearest(dir).getOpposite() : enteredFace(prev, pos);
                return new BlockHitResult(at, face, pos, prev == null);
            }
            prev = pos;
        }
        Vec3 end = new Vec3(eye.x + dir.x * distance, eye.y + dir.y * distance, eye.z + dir.z * distance);
        return BlockHitResult.miss(end, nearest(dir), BlockPos.containing(end.x, end.y, end.z));
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    private static Direction enteredFace(BlockPos from, BlockPos to) {
        if (to.getX() != from.getX()) return to.getX() > from.getX() ? Direction.WEST : Direction.EAST;
        if (to.getY() != from.getY()) return to.getY() > from.getY() ? Direction.DOWN : Direction.UP;
        return to.getZ() > from.getZ() ? Direction.NORTH : Direction.SOUTH;
    }

    // --- flags ---

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean isNoGravity() { return noGravity; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /** Removes the entity from its level. */
    public void discard() { removed = true; }
    /**
     * discard above only sets this flag; Minecraft's discard also removes the entity from its
     * level.
     */
    public boolean isRemoved() { return removed; }

    // --- saving ---

    public void load(CompoundTag tag) {
        // Reads X, Y, Z, Yaw and Pitch keys, where Minecraft's save format holds a Pos list of
        // three doubles and a Rotation list of two floats.
        if (tag.contains("X") && tag.contains("Y") && tag.contains("Z")) setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        if (tag.contains("Yaw")) yRot = tag.getFloat("Yaw");
        if (tag.contains("Pitch")) xRot = tag.getFloat("Pitch");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        if (tag.contains("NoGravity")) noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("Invisible")) invisible = tag.getBoolean("Invisible");
        readAdditionalSaveData(tag);
    }

    /**
     * Writes the same flat keys that load reads, not Minecraft's Pos and Rotation lists.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.valueOf(t));
        tag.put("Tags", list);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invisible", invisible);
        addAdditionalSaveData(tag);
        return tag;
    }

    protected void readAdditionalSaveData(CompoundTag tag) { }
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " at " + x + ", " + y + ", " + z + "]";
    }
}
