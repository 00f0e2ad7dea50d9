// Stand-in for Minecraft's Inventory (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots: 0-8 the hotbar (selected is one of them), 9-35 the main rows. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = Arrays.asList(new ItemStack[INVENTORY_SIZE]);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        Collections.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public void setChanged() { }

    /** Tops up matching stacks, then fills empty slots; the given stack shrinks by what went in. True when all of it fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int max = Math.min(getMaxStackSize(), stack.getMaxStackSize());
        for (ItemStack held : items) {
            if (stack.isEmpty()) break;
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            int moved = Math.min(max - held.getCount(), stack.getCount());
            if (moved > 0) {
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (!items.get(i).isEmpty()) continue;
            int moved = Math.min(max, stack.getCount());
            items.set(i, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return stack.isEmpty();
    }
}
