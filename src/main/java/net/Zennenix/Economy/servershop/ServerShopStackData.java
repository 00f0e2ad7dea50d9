/*
 * An item stack kept as plain data, a registry id and a count, so it can be written to JSON and
 * turned back into a real stack when needed; the id is fixed, the count can change.
 */
package net.Zennenix.Economy.servershop;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Item id and count of a server shop offer's traded stack.
 */
public final class ServerShopStackData {
    private final String itemId;
    private int count;

    public ServerShopStackData(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ItemStack toItemStack() {
        return createStack(itemId, count);
    }

    /**
     * Gives an empty stack for a blank or malformed id and for an id the item registry does not
     * know (it answers air), so callers only need an isEmpty check; a count of 0 or less is empty
     * too.
     */
    static ItemStack createStack(String itemId, int count) {
        if (itemId == null || itemId.isBlank()) {
            return ItemStack.EMPTY;
        }
        ResourceLocation location = ResourceLocation.tryParse(itemId.trim());
        Item item = location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
    }
}
