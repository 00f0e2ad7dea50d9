// Stand-in for Minecraft's SignBlockEntity (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public SignText getFrontText() { return frontText; }
    public SignText getBackText() { return backText; }

    /**
     * Always true here; Minecraft's gives false when that side already holds this text.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        setChanged();
        return true;
    }

    /**
     * Minecraft also saves is_waxed; this does not.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("front_text", frontText.save(registries));
        tag.put("back_text", backText.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        frontText = SignText.load(tag.getCompound("front_text"), registries);
        backText = SignText.load(tag.getCompound("back_text"), registries);
    }
}
