/*
 * Holds one tradeable item together with its mode and buy and sell prices; the item reference is
 * fixed at construction, while mode and prices can be changed afterwards through the setters.
 */
package net.Zennenix.Economy.servershop;

/**
 * Offer node that defines buy/sell prices for a single item stack.
 */
public final class ServerShopOfferNode extends ServerShopNode {
    /**
     * Its count and name are what the menu's transaction messages and offer lore report.
     */
    private final ServerShopStackData item;
    private ServerShopMode mode;
    /**
     * Prices are whole numbers; the JSON reader sets 0 when a price is absent, and the menu lists
     * a price only when it is above 0.
     */
    private long buyPrice;
    private long sellPrice;

    public ServerShopOfferNode(String id, int slot, ServerShopDisplayData display, ServerShopStackData item,
                               ServerShopMode mode, long buyPrice, long sellPrice) {
        super(id, slot, display);
        this.item = item;
        this.mode = mode;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
    }

    @Override
    public String getType() {
        return "offer";
    }

    public ServerShopStackData getItem() {
        return item;
    }

    public ServerShopMode getMode() {
        return mode;
    }

    public void setMode(ServerShopMode mode) {
        this.mode = mode;
    }

    public long getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(long buyPrice) {
        this.buyPrice = buyPrice;
    }

    public long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(long sellPrice) {
        this.sellPrice = sellPrice;
    }
}
