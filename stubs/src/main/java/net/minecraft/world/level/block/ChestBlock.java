// Stand-in for Minecraft's ChestBlock (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public ChestBlock(String id) { super(id, FACING, TYPE); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    /**
     * The side the other half sits on. Rule used throughout: a LEFT half's partner is on the clockwise side of its
     * facing, a RIGHT half's on the counter-clockwise side; so with facing=north, type=left at x=0 and type=right at
     * x=1 are one double chest.
     */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /**
     * The chest's items: 54 slots (the LEFT half first) when the partner half is there with the same facing and the
     * other type, else the chest's own 27; null without a chest block entity.
     */
    @Nullable
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean override) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity self)) return null;
        ChestType type = state.getValue(TYPE);
        if (type == ChestType.SINGLE) return self;
        BlockPos otherPos = pos.relative(getConnectedDirection(state));
        BlockState other = level.getBlockState(otherPos);
        if (!other.is(block) || other.getValue(TYPE) != type.getOpposite() || other.getValue(FACING) != state.getValue(FACING)
                || !(level.getBlockEntity(otherPos) instanceof ChestBlockEntity partner)) return self;
        return type == ChestType.LEFT ? new CompoundContainer(self, partner) : new CompoundContainer(partner, self);
    }
}
