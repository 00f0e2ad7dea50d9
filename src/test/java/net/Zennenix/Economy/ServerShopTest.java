package net.Zennenix.Economy;

import static net.Zennenix.Economy.servershop.ServerShopMode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.Zennenix.Economy.servershop.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class ServerShopTest {
    static final Path FILE = TestServer.DIR.resolve("world/server-shop.json");
    static final ItemStack GEM = new ItemStack(Items.DIAMOND, 4);

    /** Error keys without their prefix, "ok" for null. */
    static List<String> keys(String... k) {
        return Arrays.stream(k).map(s -> s == null ? "ok" : s.substring(s.lastIndexOf('.') + 1)).toList();
    }

    static ServerShopOfferNode offer(String id, int slot, ServerShopMode mode, String item, long buy, long sell) {
        return new ServerShopOfferNode(id, slot, new ServerShopDisplayData("minecraft:bread", 1, id), new ServerShopStackData(item, 16), mode, buy, sell);
    }

    @Test
    void menuOpensCategoriesBuysSellsAndObeysTheSwitch() {
        int was = EconomyConfig.SERVER_SHOP_ENABLED_VALUE;
        try {
            String bread = "  11: 16 x Bread |  | Item: Bread | Left-click to buy | Right-click to sell | Mode: buy_sell | Buy price: 48$ | Sell price: 16$";
            assertEquals(List.of("[Zed1] An admin gave you 60$.", "[Server] Gave 60$ to Zed1.",
                    "Menu of Zed1: Server Shop", "  22: 1 x Food |  | Click to open", "Menu of Zed1: Food", bread,
                    "  13: 16 x Cooked Beef |  | Item: Cooked Beef | Left-click to buy | Right-click to sell | Mode: buy_sell | Buy price: 96$ | Sell price: 32$",
                    "  15: 16 x Apple |  | Item: Apple | Left-click to buy | Right-click to sell | Mode: buy_sell | Buy price: 32$ | Sell price: 8$",
                    "  49: 1 x Back | Return to the previous page",
                    "[Zed1] You don't have enough items to sell.", "[Zed1] Bought 16x Bread for 48$.", "Inventory of Zed1 (selected slot 0):", "  0: 16 x Bread",
                    "[Zed1] You don't have enough money.", "[Zed1] Sold 16x Bread for 16$.",
                    "Menu of Zed1: Server Shop", "  22: 1 x Food |  | Click to open"),
                    TestServer.run("join Zed1", "/shopadmin money give Zed1 60", "Zed1 /servershop", "menu Zed1", "click Zed1 22",
                            "menu Zed1", "click Zed1 11 right", "click Zed1 11", "inv Zed1", "click Zed1 11", "click Zed1 11 right",
                            "click Zed1 49", "menu Zed1"));
            assertEquals(28, TestServer.balance("Zed1"));
            EconomyConfig.SERVER_SHOP_ENABLED_VALUE = 0;
            assertEquals(List.of("[Zed1] The server shop is disabled.", "[Zed1] The server shop is disabled."),
                    TestServer.run("click Zed1 22", "Zed1 /servershop"));
        } finally {
            EconomyConfig.SERVER_SHOP_ENABLED_VALUE = was;
            TestServer.run("leave Zed1");
        }
    }

    @Test
    void adminEditsAreCheckedSavedOnlyWhenValidAndReloaded() throws Exception {
        try {
            TestServer.run("join ZedAdmin op", "join ZedUser", "give ZedAdmin diamond 64");
            assertTrue(TestServer.run("ZedUser /servershopadmin save").get(0).startsWith("[ZedUser] Unknown or incomplete command"));
            String a = "ZedAdmin /servershopadmin ";
            assertEquals(List.of("Category added.", "An entry with this id already exists here.",
                    "Slot 49 is reserved for the Back button inside categories.", "The parent category does not exist.",
                    "A buy_sell offer needs at least one price above 0.", "Invalid mode. Use buy_only, sell_only or buy_sell.",
                    "Offer added.", "That slot is already taken.", "Buy price updated.",
                    "The server shop has errors and was not saved:\nbuy_only offer at zedcat/gem needs a buy price above 0."),
                    TestServer.run(a + "category add zedcat 30", a + "category add zedcat 31", a + "category add zedcat sub 49",
                            a + "category add nope sub 1", a + "offer add zedcat gem 22 buy_sell 4 0 0", a + "offer add zedcat gem 22 trade 4 9 0",
                            a + "offer add zedcat gem 22 buy_only 4 100 0", a + "offer add zedcat gem2 22 sell_only 4 0 5",
                            a + "offer setbuy \"zedcat/gem\" 0", a + "save").stream().map(l -> l.substring(11)).toList());
            assertFalse(Files.readString(FILE).contains("zedcat"));
            assertEquals(List.of("[ZedAdmin] Buy price updated.", "[ZedAdmin] Server shop saved."),
                    TestServer.run(a + "offer setbuy \"zedcat/gem\" 100", a + "save"));
            String saved = Files.readString(FILE);
            ServerShopOfferNode gem = (ServerShopOfferNode) new ServerShopRepository(ServerShopJson.read(JsonParser.parseString(saved)
                    .getAsJsonObject())).findNode("zedcat/gem").orElseThrow();
            assertEquals(List.of("minecraft:diamond", 4, 100L), List.of(gem.getItem().getItemId(), gem.getItem().getCount(), gem.getBuyPrice()));
            Files.writeString(FILE, saved.replace("\"buyPrice\": 100", "\"buyPrice\": 77"));
            assertEquals(List.of("[ZedAdmin] Entry removed.", "[ZedAdmin] Server shop reloaded."),
                    TestServer.run(a + "category remove zedcat", a + "reload"));
            assertEquals(77, ((ServerShopOfferNode) ServerShopService.get().findNode("zedcat/gem").orElseThrow()).getBuyPrice());
        } finally {
            ServerShopService.get().removeNode("zedcat");
            ServerShopService.get().save();
            TestServer.run("leave ZedAdmin", "leave ZedUser");
        }
        assertFalse(Files.readString(FILE).contains("zedcat"));
    }

    @Test
    void repositoryChecksEveryEditInOrder() {
        ServerShopRepository r = new ServerShopRepository(new ServerShopDefinition());
        assertEquals(keys(null, null, null), keys(r.addCategory("/", " ore ", 49), r.addCategory("ore", "sub", 5),
                r.addOffer("ore", "gem", 3, BUY_SELL, GEM, 0, 5)));
        assertEquals(List.of("parent_missing", "invalid_category_id", "invalid_category_id", "invalid_slot", "invalid_slot",
                "slot_reserved", "duplicate_id", "slot_occupied"), keys(r.addCategory("nope", "a", 1), r.addCategory("", "a b", 1),
                r.addCategory("", "a/b", 1), r.addCategory("", "a", -1), r.addCategory("", "a", 54), r.addCategory("ore", "a", 49),
                r.addCategory("", "ore", 1), r.addCategory("", "a", 49)));
        assertEquals(List.of("parent_missing", "invalid_offer_id", "invalid_slot", "slot_reserved", "hold_item", "negative_prices",
                "buy_only_requires_price", "sell_only_requires_price", "buy_sell_requires_price", "duplicate_id", "slot_occupied"),
                keys(r.addOffer("ore/gem", "x", 1, BUY_ONLY, GEM, 1, 0), r.addOffer("ore", " ", 1, BUY_ONLY, GEM, 1, 0),
                        r.addOffer("ore", "x", 54, BUY_ONLY, GEM, 1, 0), r.addOffer("ore", "x", 49, BUY_ONLY, GEM, 1, 0),
                        r.addOffer("ore", "x", 1, BUY_ONLY, ItemStack.EMPTY, 1, 0), r.addOffer("ore", "x", 1, BUY_SELL, GEM, -1, 5),
                        r.addOffer("ore", "x", 1, null, GEM, 0, 5), r.addOffer("ore", "x", 1, SELL_ONLY, GEM, 5, 0),
                        r.addOffer("ore", "x", 1, BUY_SELL, GEM, 0, 0), r.addOffer("ore", "gem", 1, BUY_ONLY, GEM, 1, 0),
                        r.addOffer("ore", "x", 5, BUY_ONLY, GEM, 1, 0)));
        assertEquals(List.of("node_missing", "parent_missing", "invalid_slot", "slot_reserved", "node_missing", "slot_occupied", "ok", "ok"),
                keys(r.moveNode("/", 1), r.moveNode("nope/x", 1), r.moveNode("ore/gem", 54), r.moveNode("ore/gem", 49),
                        r.moveNode("ore/x", 1), r.moveNode("ore/gem", 5), r.moveNode("ore/gem", 3), r.moveNode("ore/gem", 7)));
        assertEquals(7, r.findNode("ore/gem").orElseThrow().getSlot());
        assertEquals(List.of("node_missing", "parent_missing", "node_missing", "ok", "ok"), keys(r.removeNode(""), r.removeNode("nope/x"),
                r.removeNode("ore/x"), r.addOffer("ore/sub", "deep", 0, BUY_ONLY, GEM, 1, 0), r.removeNode("/ore/sub/")));
        assertTrue(r.findNode("ore/sub/deep").isEmpty());
        assertEquals(List.of("gem"), r.entries("ore").stream().map(ServerShopNode::getId).toList());
    }

    @Test
    void validateReportsEveryBrokenRule() {
        ServerShopDefinition d = new ServerShopDefinition();
        d.setRows(5);
        ServerShopCategoryNode cat = new ServerShopCategoryNode("cat", 49, new ServerShopDisplayData("minecraft:chest", 1, "Cat"));
        d.getEntries().add(cat);
        d.getEntries().add(new ServerShopCategoryNode("cat", 49, new ServerShopDisplayData("minecraft:chest", 1, "Dup")));
        cat.getEntries().addAll(List.of(offer("a", 49, BUY_ONLY, "minecraft:bread", 0, 5), offer("b", 1, SELL_ONLY, "minecraft:bread", 5, 0),
                offer("c", 2, BUY_SELL, "minecraft:bread", 0, 0), offer("d", 3, BUY_SELL, "minecraft:bread", -1, 5),
                new ServerShopOfferNode("e e", 60, new ServerShopDisplayData("minecraft:nope", 1, " "), new ServerShopStackData("", 1), BUY_ONLY, 1, 0)));
        assertEquals(List.of("slot_reserved", "buy_only_requires_price", "sell_only_requires_price", "buy_sell_requires_price",
                "negative_prices", "id_invalid", "name_blank", "slot_invalid", "icon_invalid", "item_invalid", "duplicate_id",
                "duplicate_slot", "rows_invalid"), new ServerShopRepository(d).validate().getErrors().stream()
                .map(e -> keys(e.translationKey()).get(0)).toList());
        d.setRows(6);
        d.getEntries().remove(1);
        cat.getEntries().clear();
        cat.getEntries().add(offer("ok", 0, BUY_SELL, "minecraft:bread", 0, 5));
        assertTrue(new ServerShopRepository(d).validate().isValid());
    }

    @Test
    void jsonRoundTripAndNodeKinds() {
        ServerShopRepository r = new ServerShopRepository(new ServerShopDefinition());
        r.addCategory("", "food", 22);
        r.setLore("food", List.of("a", "b"));
        r.addCategory("food", "empty", 4);
        r.addOffer("food", "bread", 11, SELL_ONLY, new ItemStack(Items.BREAD, 16), 0, 16);
        r.getDefinition().setTitle("T");
        JsonObject json = ServerShopJson.write(r.getDefinition());
        assertEquals(json, ServerShopJson.write(ServerShopJson.read(json)));
        ServerShopDefinition k = ServerShopJson.read(JsonParser.parseString("{\"rows\":5,\"entries\":[{\"id\":\"c\",\"type\":\"offer\",\"entries\":[]},"
                + "{\"id\":\"o\",\"sellPrice\":3},{\"id\":\"u\",\"name\":\"x\"},{\"id\":\"t\",\"type\":\"Category\"},"
                + "{\"id\":\"p\",\"type\":\"offer\",\"mode\":\" Sell_Only \"}]}").getAsJsonObject());
        assertEquals(List.of("Server Shop", 5, "c:category", "o:offer", "t:category", "p:offer"), List.of(k.getTitle(), k.getRows(),
                "c:" + k.getEntries().get(0).getType(), "o:" + k.getEntries().get(1).getType(), "t:" + k.getEntries().get(2).getType(),
                "p:" + k.getEntries().get(3).getType()));
        ServerShopOfferNode o = (ServerShopOfferNode) k.getEntries().get(1);
        assertEquals(List.of(BUY_ONLY, 0L, 3L, SELL_ONLY), List.of(o.getMode(), o.getBuyPrice(), o.getSellPrice(),
                ((ServerShopOfferNode) k.getEntries().get(3)).getMode()));
    }

    @Test
    void pathsAreNormalized() {
        assertEquals(List.of("food", "", "", "a/b", "food", "", "bread", "food", "food", "food/bread"), List.of(
                ServerShopPath.normalize("/food/"), ServerShopPath.normalize(null), ServerShopPath.normalize(" / "),
                ServerShopPath.normalize(" a/b/ "), ServerShopPath.parentPath("food/bread/"), ServerShopPath.parentPath("food"),
                ServerShopPath.leafId("/food/bread"), ServerShopPath.leafId("food"), ServerShopPath.childPath("", "food"),
                ServerShopPath.childPath("/food/", "bread")));
    }

    @Test
    void tradesAreRefusedByModePriceAndItemAndSellAcrossStacks() {
        try {
            TestServer.run("join Zed8", "give Zed8 bread 10");
            var p = TestServer.server().getPlayerList().getPlayerByName("Zed8");
            p.getInventory().setItem(5, new ItemStack(Items.BREAD, 10));
            ServerShopService s = ServerShopService.get();
            ServerShopOfferNode bad = offer("x", 0, BUY_SELL, "minecraft:nope", 5, 5);
            assertEquals(List.of("offer_missing", "buy_disabled", "sell_disabled", "no_buy_price", "no_sell_price", "invalid_item",
                    "invalid_item", "ok"), keys(s.buy(p, null), s.buy(p, offer("x", 0, SELL_ONLY, "minecraft:bread", 5, 5)),
                    s.sell(p, offer("x", 0, BUY_ONLY, "minecraft:bread", 5, 5)), s.buy(p, offer("x", 0, BUY_SELL, "minecraft:bread", 0, 5)),
                    s.sell(p, offer("x", 0, BUY_SELL, "minecraft:bread", 5, 0)), s.buy(p, bad), s.sell(p, bad),
                    s.sell(p, offer("x", 0, SELL_ONLY, "minecraft:bread", 0, 7))));
            assertEquals(List.of(0, 4), List.of(p.getInventory().getItem(0).getCount(), p.getInventory().getItem(5).getCount()));
            assertEquals(7, TestServer.balance("Zed8"));
        } finally {
            TestServer.run("leave Zed8");
        }
    }
}
