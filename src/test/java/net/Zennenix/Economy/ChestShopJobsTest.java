/*
 * Drives chest shops end to end through TestServer console lines. Each test joins players, places
 * chests and runs /shop commands and use, click, break and hit lines. It then checks the printed
 * replies, ShopData, the chest's persistent tag and the Display holograms above the chest. Each
 * test works at its own coordinates on height 64 so shops never touch, and cleans up in a finally
 * block so later tests find an empty spot. The static helpers are shared with ChestShopRulesTest
 * through a static import.
 */
package net.Zennenix.Economy;

import static net.Zennenix.Economy.TestServer.uuid;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.data.ShopData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

/** Jobs 5-10 and 12: chest shops driven through console lines. */
class ChestShopJobsTest {
    /**
     * All test shops live in the overworld of the shared test server, and every helper below
     * resolves its positions there.
     */
    static ServerLevel lvl() {
        return TestServer.server().overworld();
    }

    /**
     * Looked up on each call, so every assertion reads the level's current shop data.
     */
    static ShopData data() {
        return ShopData.get(lvl());
    }

    /**
     * Shops always sit at height 64, so tests pass only x and z; blocks under a shop, at 63, are
     * placed with literal coordinates.
     */
    static BlockPos p(int x, int z) {
        return new BlockPos(x, 64, z);
    }


    /**
     * The unchecked cast fails with ClassCastException if another block entity stands there; after
     * cleanup sets air, getBlockEntity gives null and the cast passes null on.
     */
    static ChestBlockEntity chest(int x, int z) {
        return (ChestBlockEntity) lvl().getBlockEntity(p(x, z));
    }

    /**
     * The box is the single block directly above the chest, where a shop's holograms stand; an
     * empty list means none are left.
     */
    static List<Display> displays(int x, int z) {
        return lvl().getEntitiesOfClass(Display.class, new AABB(p(x, z).above()));
    }

    /** Places a chest, hands the owner the item and runs /shop create ARGS while looking at it. */
    static List<String> shop(String owner, int x, int z, String item, String args) {
        // The give line comes before create because create uses the item held in the main hand.
        // The list holds the output of all four lines, but in createShop only the create reply
        // appears, so place, give and look print nothing there.
        return TestServer.run("place " + owner + " " + x + " 64 " + z + " chest[facing=north]", "give " + owner + " " + item,
                "look " + owner + " " + x + " 64 " + z, owner + " /shop create " + args);
    }

    /** Runs the lines with the players online, then makes them leave. */
    static List<String> as(List<String> players, String... lines) {
        // Players are online for every line and leave in finally even when a line throws, so a
        // failed test leaves nobody online for the next one.
        on(players);
        try {
            return TestServer.run(lines);
        } finally {
            off(players);
        }
    }

    /** Joins the players (names ending in Op as operators). */
    static void on(List<String> players) {
        // A name ending in Op joins as an operator, which creating and removing admin shops
        // require.
        players.forEach(n -> TestServer.run("join " + n + (n.endsWith("Op") ? " op" : "")));
    }

    static void off(List<String> players) {
        players.forEach(n -> TestServer.run("leave " + n));
    }

    /**
     * Takes x,z pairs, so cleanup(1000, 0) clears one spot; an odd count throws
     * ArrayIndexOutOfBoundsException on the last x. The shop entry is dropped from ShopData first,
     * then the block is set to air with flag 3, which notifies neighbours and clients.
     */
    static void cleanup(int... xz) {
        for (int i = 0; i < xz.length; i += 2) {
            data().removeShop(p(xz[i], xz[i + 1]), lvl());
            lvl().setBlock(p(xz[i], xz[i + 1]), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void createShop() {
        TestServer.run("join SamA");
        try {
            // The owner holds 5 diamonds and the shop trades 4 at a time. ShopData keeps the item
            // with count 1 and the 4 separately in getAmount, and the inventory check below shows
            // creation takes none of the 5 diamonds.
            assertEquals(List.of("[SamA] Shop created for Diamond (buy: 100$, sell: 50$)."),
                    shop("SamA", 1000, 0, "diamond 5", "4 100 50"));
            ShopData.Shop s = data().getShop(p(1000, 0));
            assertEquals("SamA 4 100 50 Diamond 1", s.getOwnerName() + " " + s.getAmount() + " " + s.getBuyPrice() + " "
                    + s.getSellPrice() + " " + s.getItem().getHoverName().getString() + " " + s.getItem().getCount());
            assertEquals(uuid("SamA"), s.getOwnerUUID());
            // The chest's own tag mirrors the shop data: flag, item id, amount, prices and owner
            // name; trades are refused when the two disagree, see ChestShopRulesTest.
            var tag = chest(1000, 0).getPersistentData();
            assertEquals("true minecraft:diamond 4 100 50 SamA", tag.getString("EconomyShop") + " " + tag.getString("ShopItem") + " "
                    + tag.getInt("ShopAmount") + " " + tag.getInt("ShopBuyPrice") + " " + tag.getInt("ShopSellPrice") + " "
                    + tag.getString("ShopOwnerName"));
            // The text hologram stands at the block centre, x+0.5 and z+0.5, and 1.45 above the
            // chest, with one line each for owner, amount and item, buy price and sell price.
            assertTrue(TestServer.run("entities").stream().anyMatch(l -> l.equals(
                    "  TextDisplay at 1000.50, 65.45, 0.50 text=\"Owner: SamA\nItem: 4x Diamond\nBuy: 100$\nSell: 50$\" invisible=false yaw=0.0 tags=[economy_hologram]")));
            assertTrue(TestServer.run("inv SamA").contains("  0: 5 x Diamond"));
        } finally {
            TestServer.run("leave SamA");
            cleanup(1000, 0);
        }
    }

    @Test
    void tradeBuyAndSell() {
        // Balances are compared as changes from these starting values, because these players may
        // already hold money from earlier tests.
        long a0 = TestServer.balance("SamA"), b0 = TestServer.balance("SamB"), c0 = TestServer.balance("SamC");
        // The owner opens their own chest by sneaking and moves their 10 diamonds in: in a single
        // chest menu, 0 to 26 are chest slots and 54 is the first hotbar slot. A buyer then pays
        // 100 for 4, and a third player sells 4 back for 50. Owner: +100 given, +100 in, -50 out =
        // +150. Buyer: +150 - 100 = +50. Seller: +50. Chest: 10 - 4 + 4 = 10.
        List<String> out = as(List.of("SamA", "SamB", "SamC"),
                "/shopadmin money give SamA 100", "/shopadmin money give SamB 150",
                "place SamA 1010 64 0 chest[facing=north]", "give SamA diamond 10", "look SamA 1010 64 0",
                "SamA /shop create 4 100 50", "use SamA 1010 64 0 sneak", "click SamA 54", "click SamA 0", "menu SamA",
                "use SamB 1010 64 0", "give SamC diamond 4", "use SamC 1010 64 0 sneak", "inv SamB", "inv SamC");
        try {
            assertTrue(out.containsAll(List.of("Menu of SamA: Chest", "  0: 10 x Diamond", "[SamB] Bought 4x Diamond: -100$",
                    "[SamC] Sold 4x Diamond: +50$", "  0: 4 x Diamond")), out.toString());
            // The output ends with the seller's inventory, empty after all 4 diamonds went into
            // the shop; the "0: 4 x Diamond" line is the buyer's.
            assertEquals("Inventory of SamC (selected slot 0):", out.get(out.size() - 2));
            assertEquals("  (empty)", out.get(out.size() - 1));
            assertEquals(10, chest(1010, 0).getItem(0).getCount());
            assertEquals(a0 + 150, TestServer.balance("SamA"));
            assertEquals(b0 + 50, TestServer.balance("SamB"));
            assertEquals(c0 + 50, TestServer.balance("SamC"));
        } finally {
            cleanup(1010, 0);
        }
    }

    @Test
    void protection() {
        // The owner puts stone under the chest and a second stone two blocks east. The second
        // player then breaks the chest, breaks the block under it, hits the chest, places a chest
        // beside it and stone at z+1, and an explosion goes off next to it. Only the stone
        // placement prints no refusal.
        List<String> out = as(List.of("SamA", "SamB"),
                "place SamA 1020 63 0 stone", "place SamA 1022 64 0 stone",
                "place SamA 1020 64 0 chest[facing=north]", "give SamA diamond", "look SamA 1020 64 0", "SamA /shop create 1 5 0",
                "break SamB 1020 64 0", "break SamB 1020 63 0", "hit SamB 1020 64 0",
                "place SamB 1021 64 0 chest[facing=north]", "place SamB 1020 64 1 stone", "explode 1021 64 0");
        try {
            // Index 0 is the create reply, so the sublist holds the four refusals and the
            // explosion report. The chest and its shop must survive while 1021 ends as air.
            assertEquals(List.of("[SamB] You can only remove your own shops.", "[SamB] You cannot change the block under someone else's shop.",
                    "[SamB] Only the owner can modify this shop.", "[SamB] You cannot place containers next to someone else's shop.",
                    "Explosion at 1021, 64, 0 destroyed 3 of 4 blocks"), out.subList(1, 6));
            assertSame(Blocks.CHEST, lvl().getBlockState(p(1020, 0)).getBlock());
            assertNotNull(data().getShop(p(1020, 0)));
            assertTrue(lvl().getBlockState(p(1021, 0)).isAir());
        } finally {
            cleanup(1020, 0);
        }
    }

    @Test
    void removal() {
        // The first break is refused because no /shop remove is pending. /shop remove opens the
        // 15-second window, the second break removes the shop, and a tick runs before the checks.
        List<String> out = as(List.of("SamA"), "place SamA 1030 64 0 chest[facing=north]", "give SamA diamond", "look SamA 1030 64 0",
                "SamA /shop create 1 5 5", "break SamA 1030 64 0", "SamA /shop remove", "break SamA 1030 64 0", "tick");
        try {
            assertEquals(List.of("[SamA] Use /shop remove first, then break the chest to remove the shop.",
                    "[SamA] Break your shop chest within 15 seconds to remove the shop.", "[SamA] Shop removed."), out.subList(1, 4));
            // Removal has to clear every trace: the ShopData entry, the chest tag flag, the
            // holograms and the owner's pending removal.
            assertNull(data().getShop(p(1030, 0)));
            assertFalse(chest(1030, 0).getPersistentData().contains("EconomyShop"));
            assertEquals(List.of(), displays(1030, 0));
            assertFalse(ShopCommand.pendingRemovals.containsKey(uuid("SamA")));
        } finally {
            cleanup(1030, 0);
        }
    }

    @Test
    void holograms() {
        TestServer.run("join SamA", "join SamB");
        try {
            // The three stones are the targets the view checks below look at.
            TestServer.run("tick 101", "place SamA 1040 64 11 stone", "place SamA 1040 64 38 stone", "place SamA 1050 64 10 stone");
            shop("SamA", 1040, 10, "iron_ingot", "2 30 0");
            // Holograms are discarded by hand before each command, so finding two again proves the
            // command spawned them. With sell price 0 the text has no sell line, unlike
            // createShop's.
            for (String cmd : List.of("/shop reload", "/shopadmin reloadholograms")) {
                displays(1040, 10).forEach(Display::discard);
                List<String> out = TestServer.run(cmd);
                List<Display> d = displays(1040, 10);
                assertEquals(2, d.size(), cmd);
                assertTrue(d.stream().anyMatch(e -> e instanceof Display.TextDisplay t
                        && t.getText().getString().equals("Owner: SamA\nItem: 2x Iron Ingot\nBuy: 30$")), cmd);
                assertEquals(cmd.startsWith("/shop ") ? "[Server] All shops have been reloaded." : "[Server] All shop holograms have been reloaded.", out.get(0));
            }
            // SamA stands north of the shop, SamB 10 blocks east: turned toward SamA.
            assertView("look SamB 1050 64 10", false, -180f);
            // Each look changes the yaw the holograms are expected to take; once the second player
            // also looks at the far stone, they are expected to be invisible with yaw 0.
            assertView("look SamA 1040 64 38", false, -84.29f);
            assertView("look SamB 1040 64 38", true, 0f);
        } finally {
            TestServer.run("leave SamA", "leave SamB");
            cleanup(1040, 10);
        }
    }

    @Test
    void debugAndRepair() {
        // Debug mode adds a "[Debug] Shop registered" line after the create reply, and a second
        // /shop debug turns it off. Place, give and look add no lines.
        TestServer.run("join SamOp op");
        try {
            assertEquals(List.of("[SamOp] Shop debug mode enabled.", "[SamOp] Shop created for Dirt (buy: 1$, sell: 1$).",
                    "[SamOp] [Debug] Shop registered at 1050, 64, 20.", "[SamOp] Shop debug mode disabled."),
                    TestServer.run("SamOp /shop debug", "place SamOp 1050 64 20 chest[facing=north]", "give SamOp dirt",
                            "look SamOp 1050 64 20", "SamOp /shop create 1 1 1", "SamOp /shop debug"));
            var tag = chest(1050, 20).getPersistentData();
            // Every key of the chest tag is removed. The key set is copied first because removing
            // from the live set while iterating it would throw ConcurrentModificationException.
            List.copyOf(tag.getAllKeys()).forEach(tag::remove);
            // The expected repair count is every shop in every level whose position holds a chest
            // block entity, so shops left by other tests do not break the exact message.
            int chests = 0;
            for (ServerLevel l : TestServer.server().getAllLevels())
                chests += (int) ShopData.get(l).getAllShops().stream().filter(s -> l.getBlockEntity(s.getPos()) instanceof ChestBlockEntity).count();
            assertEquals(List.of("[Server] Repaired " + chests + " shops."), TestServer.run("/repairshops"));
            // Repair writes the flag, item id and owner name back into the stripped tag from
            // ShopData.
            assertEquals("true minecraft:dirt SamOp", tag.getString("EconomyShop") + " " + tag.getString("ShopItem") + " " + tag.getString("ShopOwnerName"));
        } finally {
            TestServer.run("leave SamOp");
            cleanup(1050, 20);
        }
    }

    @Test
    void adminShopCleanup() {
        // deleteall runs first so the final "Deleted 1 shops" counts only the shop this test
        // keeps.
        TestServer.run("join SamA", "/shopadmin shop deleteall");
        try {
            shop("SamA", 1060, 30, "dirt", "1 1 1");
            shop("SamA", 1062, 30, "dirt", "1 1 1");
            // Air set under the second shop bypasses ShopData, so its entry stays with no chest.
            // purgeinvalid removes that entry and its holograms, while the first shop keeps both
            // of its holograms.
            lvl().setBlock(p(1062, 30), Blocks.AIR.defaultBlockState(), 3);
            assertEquals(List.of("[Server] Purged 1 invalid shops."), TestServer.run("/shopadmin shop purgeinvalid"));
            assertNull(data().getShop(p(1062, 30)));
            assertEquals(List.of(), displays(1062, 30));
            assertEquals(2, displays(1060, 30).size());
            assertEquals(List.of("[Server] Deleted 1 shops."), TestServer.run("/shopadmin shop deleteall"));
            assertEquals(0, data().getShopCount());
            assertEquals(List.of(), displays(1060, 30));
        } finally {
            TestServer.run("leave SamA");
            cleanup(1060, 30);
        }
    }

    /**
     * Runs the line, then 21 ticks, and checks visibility and yaw, within 0.01 degrees, of each
     * hologram above the holograms test's shop. If no display is found, the loop checks nothing.
     */
    private static void assertView(String line, boolean invisible, float yaw) {
        TestServer.run(line, "tick 21");
        for (Display d : displays(1040, 10)) {
            assertEquals(invisible, d.isInvisible(), line);
            assertEquals(yaw, d.getYRot(), 0.01f, line);
        }
    }
}
