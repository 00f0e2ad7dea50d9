/*
 * Declares the mod's COMMON configuration with ModConfigSpec and caches a few derived values in
 * static fields. The static initializer builds the single instance and its spec together, and the
 * private constructor defines the options section by section. applyConfig must run after the
 * config has loaded (Economy calls it from its config event) to fill the cached fields. Until then
 * those fields keep Java's default of zero, so isMarketEnabled and isServerShopEnabled report
 * false.
 */
package net.Zennenix.Economy;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class EconomyConfig {
    public static final EconomyConfig CONFIG;
    public static final ModConfigSpec SPEC;

    /**
     * Each preset divides evenly by 16: EASY gives 80/16 = 5, NORMAL gives 128/16 = 8 and GRINDING
     * gives 192/16 = 12 per porkchop.
     */
    public enum FoodBazarMode {
        /** Easy: bazaar price of $80 for 16 cooked porkchop. */
        EASY(80),
        /** Normal: bazaar price of $128 for 16 cooked porkchop. */
        NORMAL(128),
        /** Grinding: bazaar price of $192 for 16 cooked porkchop. */
        GRINDING(192);

        private final int priceFor16;

        FoodBazarMode(int priceFor16) {
            this.priceFor16 = priceFor16;
        }

        /** Price for a stack of 16 cooked porkchop. */
        public int getPriceFor16() {
            return priceFor16;
        }

        /** Price per single cooked porkchop. */
        public int getPricePerItem() {
            // Integer division drops any remainder, but with the three preset prices nothing is
            // lost.
            return priceFor16 / 16;
        }
    }

    // General economy settings
    public final ModConfigSpec.IntValue CLAIM_INTERVAL_MINUTES;
    public final ModConfigSpec.IntValue CLAIM_AMOUNT;
    public final ModConfigSpec.IntValue DAILY_CLAIM_LIMIT;

    public final ModConfigSpec.EnumValue<FoodBazarMode> FOOD_BAZAR_MODE;
    public final ModConfigSpec.BooleanValue FOOD_BAZAR_ENABLED;

    // Pay command settings
    public final ModConfigSpec.BooleanValue PAY_TAX_ENABLED;
    public final ModConfigSpec.DoubleValue PAY_TAX_PERCENT;

    // Market settings
    /**
     * The market and server shop switches are integer ranges from 0 to 1 rather than booleans;
     * only the value 1 counts as enabled.
     */
    public final ModConfigSpec.IntValue MARKET_ENABLED;
    public final ModConfigSpec.IntValue MARKET_LISTING_DURATION_MINUTES;

    // Server Shop settings
    public final ModConfigSpec.IntValue SERVER_SHOP_ENABLED;

    // Computed values
    /**
     * These are plain static copies filled by applyConfig; code that reads them before the config
     * has loaded sees 0.
     */
    public static int CLAIM_INTERVAL_TICKS;
    public static int MARKET_ENABLED_VALUE;
    public static int SERVER_SHOP_ENABLED_VALUE;
    public static long MARKET_LISTING_DURATION_MS;

    static {
        // configure passes a fresh builder to the private constructor, then builds the spec once
        // every option has been defined, and returns the instance and the spec as a pair.
        Pair<EconomyConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(EconomyConfig::new);
        CONFIG = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    private EconomyConfig(ModConfigSpec.Builder builder) {
        // Each push opens a section that must be closed by the matching pop before the next one
        // starts. Because of this, the two options both named "enabled" below do not clash: one
        // sits under market and the other under server_shop.
        builder.comment("=== Economy Mod - General Settings ===").push("general");

        CLAIM_INTERVAL_MINUTES = builder
                .comment("Time interval between activity rewards (in minutes).",
                        "Default: 5 minutes")
                .defineInRange("claimIntervalMinutes", 5, 1, 1440);

        CLAIM_AMOUNT = builder
                .comment("Amount of currency awarded per activity tick. Default: 5$")
                .defineInRange("claimAmount", 5, 0, Integer.MAX_VALUE);

        DAILY_CLAIM_LIMIT = builder
                .comment("Maximum number of daily rewards a player can receive. Default: 12")
                .defineInRange("dailyClaimLimit", 12, 1, 1000);

        builder.pop();

        builder.comment("=== Pay Command Settings ===").push("pay");

        PAY_TAX_ENABLED = builder
                .comment("Enable tax on /pay transfers. Default: true")
                .define("payTaxEnabled", true);

        PAY_TAX_PERCENT = builder
                .comment("Tax percentage taken from the transferred amount. Default: 2.0")
                .defineInRange("payTaxPercent", 2.0, 0.0, 100.0);

        builder.pop();

        builder.comment("=== Market Settings ===").push("market");

        MARKET_ENABLED = builder
                .comment("Enable market features. Use 1 to enable, 0 to disable. Default: 1")
                .defineInRange("enabled", 1, 0, 1);

        MARKET_LISTING_DURATION_MINUTES = builder
                .comment("How long items stay listed on the market before returning (in minutes). Default: 4320 (3 days)")
                .defineInRange("listingDurationMinutes", 4320, 1, 10080);

        builder.pop();

        builder.comment("=== Server Shop Settings ===").push("server_shop");

        SERVER_SHOP_ENABLED = builder
                .comment("Enable server shop features. Use 1 to enable, 0 to disable. Default: 1")
                .defineInRange("enabled", 1, 0, 1);

        builder.pop();

        builder.comment("=== Food Bazar Settings ===").push("food_bazar");

        FOOD_BAZAR_MODE = builder
                .comment("Food Bazar pricing mode (the bazaar buys porkchop back for half the price):",
                        "EASY: 80$ for 16 cooked porkchop",
                        "NORMAL: 128$ for 16 cooked porkchop",
                        "GRINDING: 192$ for 16 cooked porkchop",
                        "Applied when a bazaar's chunk loads, also to bazaars generated earlier.")
                .defineEnum("food_bazar_mode", FoodBazarMode.NORMAL);

        FOOD_BAZAR_ENABLED = builder
                .comment("Turn the shop in Food Bazar structures on or off. The structure itself still generates;",
                        "turning this back on restores existing bazaars. Default: true")
                .define("food_bazar_enabled", true);

        builder.pop();
    }

    public static void applyConfig() {
        // Minutes × 60 seconds × 20 ticks per second: the default of 5 gives 6000 ticks, and the
        // maximum of 1440 gives 1,728,000, which fits easily in an int.
        CLAIM_INTERVAL_TICKS = CONFIG.CLAIM_INTERVAL_MINUTES.get() * 60 * 20; // Convert to ticks
        MARKET_ENABLED_VALUE = CONFIG.MARKET_ENABLED.get();
        SERVER_SHOP_ENABLED_VALUE = CONFIG.SERVER_SHOP_ENABLED.get();
        // The long literals make the whole product long arithmetic; the default of 4320 minutes
        // gives 259,200,000 ms.
        MARKET_LISTING_DURATION_MS = CONFIG.MARKET_LISTING_DURATION_MINUTES.get() * 60L * 1000L; // Convert to milliseconds
    }

    public static boolean isMarketEnabled() {
        // Any value other than 1, including the 0 present before applyConfig has run, reads as
        // disabled.
        return MARKET_ENABLED_VALUE == 1;
    }

    public static boolean isServerShopEnabled() {
        return SERVER_SHOP_ENABLED_VALUE == 1;
    }
}
