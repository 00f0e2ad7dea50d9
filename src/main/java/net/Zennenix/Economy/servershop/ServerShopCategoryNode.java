/*
 * Holds a category's child nodes, which may themselves be categories or offers, forming the shop
 * tree; getEntries hands out the live list for building it, getEntriesView a read-only wrapper for
 * readers.
 */
package net.Zennenix.Economy.servershop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Category node that contains other shop entries.
 */
public final class ServerShopCategoryNode extends ServerShopNode {
    private final List<ServerShopNode> entries = new ArrayList<>();

    public ServerShopCategoryNode(String id, int slot, ServerShopDisplayData display) {
        super(id, slot, display);
    }

    @Override
    public String getType() {
        return "category";
    }

    public List<ServerShopNode> getEntries() {
        return entries;
    }

    public List<ServerShopNode> getEntriesView() {
        return Collections.unmodifiableList(entries);
    }
}
