// Stand-in for NeoForge's IItemHandler (not served here): only what the stand-in's item-handler capability needs.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
