// Stand-in for Minecraft's ButtonBlock (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ButtonBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * Takes just an id; Minecraft's also takes a block set type, press ticks and properties.
     */
    public ButtonBlock(String id) {
        super(id, FACING, FACE, POWERED);
        registerDefaultState(defaultBlockState().setValue(FACE, AttachFace.WALL));
    }
}
