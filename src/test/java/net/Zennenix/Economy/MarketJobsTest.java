/*
 * Tests the player market through TestServer lines. /sell and an alias list the held stack; the
 * market menu buys, takes back and filters listings; and expired listings return to their seller
 * online or at the next login. EconomyConfig.MARKET_LISTING_DURATION_MS is a static field, so
 * tests that shorten it restore it in finally.
 */
package net.Zennenix.Economy;

import static net.Zennenix.Economy.TestServer.uuid;
import static net.Zennenix.Economy.TestServer.balance;
import static net.Zennenix.Economy.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.Zennenix.Economy.data.MarketData;

/** Jobs 15-17: listing with /sell, the market menu, expiry and returns. */
class MarketJobsTest {

    /**
     * Market data is held on the overworld.
     */
    static MarketData market() {
        return MarketData.get(TestServer.server().overworld());
    }

    static List<MarketData.Listing> listingsOf(String name) {
        // Matches on seller UUID, not name.
        return market().getListings().stream().filter(l -> l.getSellerId().equals(uuid(name))).toList();
    }

    /** Takes the players' listings and pending returns out of the market and makes them leave. */
    static void cleanUp(String... names) {
        // Clearing listings and pending returns before leaving keeps this player's items out of
        // later tests' menus and logins.
        for (String name : names) {
            listingsOf(name).forEach(l -> market().removeListing(l.getId()));
            market().takePendingReturns(uuid(name));
            run("leave " + name);
        }
    }

    /** Menu slot whose `menu` line matches the pattern after "N: ". */
    static String slot(List<String> menu, String pattern) {
        // The pattern must match the whole text after the slot number, and with no match the error
        // carries the whole menu. The slot is the text before the first colon, so "  12: 5 x
        // Diamond ..." gives "12".
        return menu.stream().filter(l -> l.matches(" *\\d+: " + pattern)).findFirst()
                .orElseThrow(() -> new AssertionError(menu)).trim().split(":")[0];
    }

    @Test
    void sellListsHeldStackForConfiguredDuration() {
        try {
            // The price is accepted as 500, $20 and 7$, and each held stack moves entirely into
            // its listing, so the inventory ends empty.
            assertEquals(List.of("[Max1] Listed 5x Diamond for 500$. The listing expires in 60 minutes.",
                    "[Max1] Listed 3x Stone for 20$. The listing expires in 60 minutes.",
                    "[Max1] Listed 1x Apple for 7$. The listing expires in 60 minutes.",
                    "Inventory of Max1 (selected slot 0):", "  (empty)"),
                    run("join Max1", "give Max1 diamond 5", "Max1 /sell 500", "give Max1 stone 3", "Max1 /sprzedaj $20",
                            "give Max1 apple", "Max1 /sell 7$", "inv Max1"));
            List<MarketData.Listing> listings = listingsOf("Max1");
            assertEquals(List.of("5 minecraft:diamond 500 Max1", "3 minecraft:stone 20 Max1", "1 minecraft:apple 7 Max1"),
                    listings.stream().map(l -> l.getItem() + " " + l.getPrice() + " " + l.getSellerName()).toList());
            for (MarketData.Listing l : listings) {
                // Each listing lasts the default 3,600,000 ms, the 60 minutes in the messages.
                assertEquals(3_600_000L, l.getExpiresAt() - l.getCreatedAt());
            }
        } finally {
            cleanUp("Max1");
        }
    }

    @Test
    void menuBuysTakesBackReturnsExpiredAndFilters() throws InterruptedException {
        long duration = EconomyConfig.MARKET_LISTING_DURATION_MS;
        try {
            // just under the hour, so the time left reads 59m however fast the test runs
            EconomyConfig.MARKET_LISTING_DURATION_MS = 3_590_000;
            // Diamonds and stone get the shortened duration; the apples get 1 ms, so they have
            // expired by the time the menu opens but still show with 0m left.
            run("join Max2", "join Max3", "/shopadmin money give Max3 1000", "give Max2 diamond 5", "Max2 /sell 500",
                    "give Max2 stone 3", "Max2 /sell 20");
            EconomyConfig.MARKET_LISTING_DURATION_MS = 1;
            run("give Max2 apple 2", "Max2 /sell 9");
            EconomyConfig.MARKET_LISTING_DURATION_MS = duration;
            Thread.sleep(5); // past the 1 ms listing's expiry
            long buyer = balance("Max3"), seller = balance("Max2");

            List<String> menu = run("Max3 /market", "menu Max3");
            assertEquals("Menu of Max3: Market", menu.get(0));
            String diamond = slot(menu, "5 x Diamond \\| Seller: Max2 \\| Price: 500\\$ \\|  \\| Expires in: 59m");
            String apple = slot(menu, "2 x Apple \\| Seller: Max2 \\| Price: 9\\$ \\|  \\| Expires in: 0m");
            String stone = slot(menu, "3 x Stone .*");

            // filter on: Max3 has no listings; off again: Max2's are back
            assertEquals(List.of("Menu of Max3: Market", "  8: 1 x Only My Listings (click to toggle)",
                    "  52: 1 x Previous Page", "  53: 1 x Next Page"), run("click Max3 8", "menu Max3"));
            // Toggling again restores exactly the first menu.
            assertEquals(menu, run("click Max3 8", "menu Max3"));

            assertEquals(List.of("[Max3] You bought Diamond for 500$.", "[Max2] Your Diamond sold for 500$."),
                    run("click Max3 " + diamond));
            assertEquals(buyer - 500, balance("Max3"));
            assertEquals(seller + 500, balance("Max2"));
            // Clicking an expired listing returns it to its seller and tells the buyer it expired,
            // with no money moved.
            assertEquals(List.of("[Max2] Your market listing of Apple expired and was returned to you.",
                    "[Max3] This listing has expired."), run("click Max3 " + apple));
            // When the seller clicks their own listing in their menu, they take it back instead of
            // buying it.
            assertEquals(List.of("[Max2] Your listing of Stone was removed and returned to you."),
                    run("click Max2 " + slot(run("Max2 /rynek", "menu Max2"), "3 x Stone .*")));
            // The buyer's slot from the old menu no longer holds a listing.
            assertEquals(List.of("[Max3] This listing is no longer available."), run("click Max3 " + stone));
            assertEquals(List.of(), listingsOf("Max2"));
            // The seller has the apples from expiry and the stone from taking it back; the buyer
            // has the diamonds.
            assertEquals(List.of("Inventory of Max2 (selected slot 0):", "  0: 2 x Apple", "  1: 3 x Stone",
                    "Inventory of Max3 (selected slot 0):", "  0: 5 x Diamond"), run("inv Max2", "inv Max3"));
        } finally {
            EconomyConfig.MARKET_LISTING_DURATION_MS = duration;
            cleanUp("Max2", "Max3");
        }
    }

    @Test
    void expiredListingsGoBackOnlineOrAtNextLogin() throws InterruptedException {
        long duration = EconomyConfig.MARKET_LISTING_DURATION_MS;
        try {
            EconomyConfig.MARKET_LISTING_DURATION_MS = 1;
            // The second seller leaves while their listing is still live.
            run("join Max5", "join Max6", "give Max5 stone 4", "Max5 /sell 10", "give Max6 apple 2", "Max6 /sell 10",
                    "leave Max6");
            Thread.sleep(5); // past the 1 ms listings' expiry
            // Of the two expired listings, only the online seller gets a message during the 200
            // ticks, yet both leave the market.
            List<String> out = run("tick 200");
            assertEquals(List.of("[Max5] Your market listing of Stone expired and was returned to you."),
                    out.stream().filter(l -> l.startsWith("[Max")).toList());
            assertEquals(List.of(), listingsOf("Max5"));
            assertEquals(List.of(), listingsOf("Max6"));
            // The offline seller's apples wait as a pending return and are delivered with a count
            // message on the next join.
            assertEquals(List.of("[Max6] 1 expired market listings were returned to you.",
                    "Inventory of Max6 (selected slot 0):", "  0: 2 x Apple",
                    "Inventory of Max5 (selected slot 0):", "  0: 4 x Stone"),
                    run("join Max6", "inv Max6", "inv Max5"));
            // Delivery at login used up the pending returns, so taking them again gives null.
            assertNull(market().takePendingReturns(uuid("Max6")));
        } finally {
            EconomyConfig.MARKET_LISTING_DURATION_MS = duration;
            cleanUp("Max5", "Max6");
        }
    }
}
