// Stand-in for Minecraft's CompoundContainer (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Two containers seen as one: the first one's slots, then the second one's. */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) { this.first = first; this.second = second; }

    @Override public int getContainerSize() { return first.getContainerSize() + second.getContainerSize(); }
    @Override public boolean isEmpty() { return first.isEmpty() && second.isEmpty(); }

    @Override public ItemStack getItem(int slot) {
        int n = first.getContainerSize();
        return slot < n ? first.getItem(slot) : second.getItem(slot - n);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        int n = first.getContainerSize();
        if (slot < n) first.setItem(slot, stack); else second.setItem(slot - n, stack);
    }

    @Override public void setChanged() { first.setChanged(); second.setChanged(); }
    @Override public int getMaxStackSize() { return first.getMaxStackSize(); }
}
