// Stand-in for Minecraft's BlockEntity (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept with a block; saved with the level's blocks (subclass data plus the persistent data under "NeoForgeData"). */
public class BlockEntity {
    private BlockState blockState;
    @Nullable protected Level level;
    private boolean removed;
    @Nullable private CompoundTag persistentData;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.blockState = state;
    }

    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public void setRemoved() { removed = true; }

    /** Nothing to flag: every block entity is written when the server stops. */
    public void setChanged() { }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { }
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null && !persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        return tag;
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        loadAdditional(tag, registries);
    }
}
