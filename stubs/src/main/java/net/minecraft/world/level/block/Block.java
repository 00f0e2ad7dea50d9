// Stand-in for Minecraft's Block (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A block kind: its id, its properties (each defaulting to its first value) and the block entity it carries, if any. */
public class Block {
    private final String id;
    private BlockState defaultState;

    public Block(String id, Property<?>... properties) {
        this.id = id;
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> p : properties) defaults.put(p, p.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, defaults);
    }

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    /** Host member: the block id, e.g. "minecraft:chest". */
    public String getId() { return id; }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
