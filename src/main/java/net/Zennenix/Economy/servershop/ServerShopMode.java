/*
 * Says whether an offer can be bought, sold or both, and maps each mode to and from its lowercase
 * JSON name.
 */
package net.Zennenix.Economy.servershop;

/**
 * Trading mode for a server shop offer.
 */
public enum ServerShopMode {
    BUY_ONLY,
    SELL_ONLY,
    BUY_SELL;

    /**
     * Matching trims and lowercases, so " Buy_Sell " gives BUY_SELL; null or any other text gives
     * null, which the JSON reader replaces with BUY_ONLY.
     */
    public static ServerShopMode fromString(String value) {
        if (value == null) {
            return null;
        }
        return switch (value.trim().toLowerCase()) {
            case "buy_only" -> BUY_ONLY;
            case "sell_only" -> SELL_ONLY;
            case "buy_sell" -> BUY_SELL;
            default -> null;
        };
    }

    public String toJsonName() {
        return switch (this) {
            case BUY_ONLY -> "buy_only";
            case SELL_ONLY -> "sell_only";
            case BUY_SELL -> "buy_sell";
        };
    }

    public boolean allowsBuy() {
        return this == BUY_ONLY || this == BUY_SELL;
    }

    public boolean allowsSell() {
        return this == SELL_ONLY || this == BUY_SELL;
    }
}
