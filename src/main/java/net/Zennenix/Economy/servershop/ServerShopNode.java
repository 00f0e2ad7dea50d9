/*
 * Common part of every entry in the server shop tree: an id that names it within its parent, the
 * grid slot it is shown in and how it is displayed. Subclasses say whether they are a category or
 * an offer.
 */
package net.Zennenix.Economy.servershop;

/**
 * Base class for server shop categories and offers.
 */
public abstract class ServerShopNode {
    /**
     * Fixed at construction; it is the path segment the repository matches, so renaming is done
     * through the display name instead.
     */
    private final String id;
    private int slot;
    private final ServerShopDisplayData display;

    protected ServerShopNode(String id, int slot, ServerShopDisplayData display) {
        this.id = id;
        this.slot = slot;
        this.display = display;
    }

    public String getId() {
        return id;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public ServerShopDisplayData getDisplay() {
        return display;
    }

    /**
     * "category" or "offer".
     */
    public abstract String getType();
}
