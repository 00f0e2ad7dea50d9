/*
 * How a shop node looks in the menu: icon item id and count, display name and lore lines. All of
 * it can be edited by admins; the lore is kept in a list of its own, so a list handed in from
 * outside is copied and never changed.
 */
package net.Zennenix.Economy.servershop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Icon, name and lore shown for a server shop node.
 */
public final class ServerShopDisplayData {
    private String itemId;
    private int count;
    private String name;
    private final List<String> lore = new ArrayList<>();

    public ServerShopDisplayData(String itemId, int count, String name) {
        this.itemId = itemId;
        this.count = count;
        this.name = name;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLore() {
        return lore;
    }

    /**
     * Replaces the lines with a copy of the given ones; null clears them.
     */
    public void setLore(List<String> lines) {
        lore.clear();
        if (lines != null) {
            lore.addAll(lines);
        }
    }

    public void clearLore() {
        lore.clear();
    }

    /**
     * The icon stack; empty when the id is blank or names no item, which validation reports and
     * the menu replaces with a barrier.
     */
    public ItemStack toItemStack() {
        return ServerShopStackData.createStack(itemId, count);
    }
}
