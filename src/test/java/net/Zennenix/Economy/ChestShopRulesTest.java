/*
 * Covers the refusals and side branches of chest shops, using ChestShopJobsTest's helpers and
 * console driver: creation checks, trade refusals, admin shops, and protection and removal rules.
 * Each test compares the exact ordered replies, then checks ShopData, and cleans every spot it
 * touched in finally.
 */
package net.Zennenix.Economy;

import static net.Zennenix.Economy.ChestShopJobsTest.*;
import static net.Zennenix.Economy.TestServer.uuid;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.ShopData;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Refusals and branches of chest shop creation, trading, protection and removal. */
class ChestShopRulesTest {
    @Test
    void createRefusals() {
        // The hopper minecart sits under the chest later placed at 1124, 64, 0, so that chest hits
        // the hopper refusal with no hopper block; the cart is discarded in finally.
        MinecartHopper cart = new MinecartHopper(lvl(), 1124.5, 63, 0.5);
        try {
            lvl().addFreshEntity(cart);
            // In order: create with nothing held, create, create again, target a stone, target the
            // broken stone's air, then a double chest that was given a diamond through its menu.
            // The hopper block, the cart and a hopper under the right half of a double chest
            // follow. Last come the admin flag from a non-operator and then from an operator.
            List<String> out = as(List.of("SamR", "SamROp"),
                "place SamR 1100 64 0 chest[facing=north]", "look SamR 1100 64 0", "SamR /shop create 1 1 1",
                "give SamR diamond", "SamR /shop create 1 1 1", "SamR /shop create 1 1 1",
                "place SamR 1104 64 0 stone", "look SamR 1104 64 0", "SamR /shop create 1 1 1",
                "place SamR 1108 64 0 stone", "look SamR 1108 64 0", "break SamR 1108 64 0", "SamR /shop create 1 1 1",
                "place SamR 1116 64 0 chest[facing=north,type=left]", "place SamR 1117 64 0 chest[facing=north,type=right]",
                "use SamR 1117 64 0", "click SamR 81", "click SamR 30", "give SamR diamond", "look SamR 1116 64 0", "SamR /shop create 1 1 1",
                "place SamR 1120 63 0 hopper", "place SamR 1120 64 0 chest[facing=north]", "look SamR 1120 64 0", "SamR /shop create 1 1 1",
                "place SamR 1124 64 0 chest[facing=north]", "look SamR 1124 64 0", "SamR /shop create 1 1 1",
                "place SamR 1129 63 0 hopper", "place SamR 1128 64 0 chest[facing=north,type=left]",
                "place SamR 1129 64 0 chest[facing=north,type=right]", "look SamR 1128 64 0", "SamR /shop create 1 1 1",
                "place SamROp 1132 64 0 chest[facing=north]", "look SamR 1132 64 0", "SamR /shop create 1 10 0 admin",
                "give SamROp diamond", "look SamROp 1132 64 0", "SamROp /shop create 1 10 0 admin");
            // In the double chest menu, 81 is the first hotbar slot, 54 chest slots plus 27 main
            // slots, and 30 is in the right half. The held diamond lands in the chest, and a new
            // one is given for create.
            String hopper = "[SamR] Shops cannot be placed above a hopper or hopper minecart.";
            // The non-operator's admin argument fails command parsing rather than a shop check, so
            // the reply is Brigadier's incorrect-argument message.
            assertEquals(List.of("[SamR] Hold the item you want to sell in your main hand.",
                    "[SamR] Shop created for Diamond (buy: 1$, sell: 1$).", "[SamR] There is already a shop on this chest.",
                    "[SamR] The block you are looking at is not a chest.", "[SamR] Look at a chest to create a shop.",
                    "[SamR] The chest must be empty to create a shop.", hopper, hopper, hopper,
                    "[SamR] Incorrect argument for command at position 24: ...10 0 admin<--[HERE]",
                    "[SamROp] Admin shop created for Diamond (buy: 10$, sell: 0$)."), out);
            // An admin shop is flagged and carries the owner name Admin, not the operator who made
            // it.
            ShopData.Shop admin = data().getShop(p(1132, 0));
            assertTrue(admin.isAdminShop());
            assertEquals("Admin", admin.getOwnerName());
            // findShop also resolves double chest halves, so this checks that no refused chest,
            // neither half of either double chest, became a shop.
            for (int x : new int[] {1116, 1117, 1120, 1124, 1128, 1129}) assertNull(data().findShop(lvl(), p(x, 0)), "" + x);
        } finally {
            cart.discard();
            cleanup(1100, 0, 1116, 0, 1117, 0, 1120, 0, 1124, 0, 1128, 0, 1129, 0, 1132, 0);
        }
    }

    @Test
    void tradeRefusalsAndAdminShop() {
        // Each refusal uses a fresh player, so balance, stock and cooldown from one case cannot
        // decide another.
        List<String> names = List.of("SamT", "SamT1", "SamT2", "SamT3", "SamT4", "SamT5", "SamT6", "SamT7", "SamT8", "SamT9", "SamTa");
        on(names);
        String use = "use %s 1140 64 0";
        try {
            // The shop at 1140 trades 4 at 100 buy, 50 sell and is never stocked. The one at 1144
            // has buy price 0 and sell price 5. The chest at 1148 takes shops added straight to
            // ShopData.
            TestServer.run("place SamT 1140 64 0 chest[facing=north]", "place SamT 1144 64 0 chest[facing=north]",
                    "place SamT 1148 64 0 chest[facing=north]", "give SamT diamond", "look SamT 1140 64 0", "SamT /shop create 4 100 50",
                    "look SamT 1144 64 0", "SamT /shop create 1 0 5", "/shopadmin money give SamT1 50", "/shopadmin money give SamT2 100",
                    "/shopadmin money give SamT9 10", "give SamT4 diamond 4", "give SamT5 diamond 4", "give SamTa diamond 2");
            // Buyer with 50 against a price of 100; buyer with 100 but no stock; the same buyer
            // again, now stopped by the cooldown although the first try failed; a seller with no
            // diamonds; a seller with 4 while the owner cannot pay 50.
            List<String> exp = List.of("[SamT1] You need 100$ to buy this.", "[SamT2] This shop is out of stock.",
                    "[SamT2] Please wait a moment before trading again.", "[SamT3] You don't have enough items to sell.",
                    "[SamT4] The shop owner cannot afford to buy from you.");
            assertEquals(exp, TestServer.run(use.formatted("SamT1"), use.formatted("SamT2"), use.formatted("SamT2"),
                    use.formatted("SamT3") + " sneak", use.formatted("SamT4") + " sneak"));
            // Full dirt stacks fill all 27 slots and the owner gets 50, so room is the only check
            // left to fail.
            for (int i = 0; i < 27; i++) chest(1140, 0).setItem(i, new ItemStack(Items.DIRT, 64));
            TestServer.run("/shopadmin money give SamT 50");
            assertEquals(List.of("[SamT5] This shop has no room for more items."), TestServer.run(use.formatted("SamT5") + " sneak"));
            // Dropping only the flag from the chest tag makes it disagree with ShopData.
            chest(1140, 0).getPersistentData().remove("EconomyShop");
            assertEquals(List.of("[SamT6] The shop data does not match this chest."), TestServer.run(use.formatted("SamT6")));
            assertEquals(List.of("[SamT7] Sneak and right-click to sell to this shop."), TestServer.run("use SamT7 1144 64 0"));
            // An amount of 0 never passes create, so the shop is added straight to ShopData; using
            // it deletes it.
            data().addShop(new ShopData.Shop(new ItemStack(Items.DIAMOND), 0, 1, 1, p(1148, 0), "minecraft:overworld", uuid("SamT"), "SamT"), lvl());
            assertEquals(List.of("[SamT8] This shop had invalid data and has been removed."), TestServer.run("use SamT8 1148 64 0"));
            assertNull(data().getShop(p(1148, 0)));
            // No refused trade moved money: the buyers keep 50 and 100, and the owner keeps just
            // the 50 given for the room check.
            assertEquals(List.of(50L, 100L, 50L), List.of(TestServer.balance("SamT1"), TestServer.balance("SamT2"), TestServer.balance("SamT")));
            assertTrue(TestServer.run("inv SamT5").contains("  0: 4 x Diamond"));
            // Admin shop: no stock needed, nobody paid, nothing stored.
            data().addShop(new ShopData.Shop(new ItemStack(Items.DIAMOND), 2, 10, 5, p(1148, 0), "minecraft:overworld",
                    ShopCommand.ADMIN_UUID, "Admin"), lvl());
            assertEquals(List.of("[SamT9] Bought 2x Diamond: -10$", "[SamTa] Sold 2x Diamond: +5$"),
                    TestServer.run("use SamT9 1148 64 0", "use SamTa 1148 64 0 sneak"));
            // The buyer had exactly 10, so paying 10 leaves 0; the seller gets 5; the admin
            // account stays at 0, so neither payment touched it.
            assertEquals(List.of(0L, 5L, 0L), List.of(TestServer.balance("SamT9"), TestServer.balance("SamTa"),
                    EconomySavedData.get(lvl()).getData(ShopCommand.ADMIN_UUID).getBalance()));
            assertTrue(chest(1148, 0).isEmpty());
            assertTrue(TestServer.run("inv SamT9").contains("  0: 2 x Diamond"));
        } finally {
            off(names);
            cleanup(1140, 0, 1144, 0, 1148, 0);
        }
    }

    @Test
    void protectionAndRemovalRules() {
        List<String> names = List.of("SamP", "SamPOp", "SamP2");
        on(names);
        try {
            // An operator makes an admin shop at 1160; a non-operator makes a shop on the double
            // chest 1164 and 1165, registered at the left half.
            TestServer.run("place SamPOp 1160 64 0 chest[facing=north]", "give SamPOp diamond", "look SamPOp 1160 64 0",
                    "SamPOp /shop create 1 10 0 admin", "place SamP 1164 64 0 chest[facing=north,type=left]",
                    "place SamP 1165 64 0 chest[facing=north,type=right]", "give SamP diamond", "look SamP 1164 64 0", "SamP /shop create 1 1 1");
            ShopData.Shop shop = data().getShop(p(1164, 0));
            // Either half resolves to the same Shop object.
            assertSame(shop, data().findShop(lvl(), p(1165, 0)));
            // The hits and breaks check owner and operator rules on both shops. The second
            // player's /shop remove is accepted, but their break is refused. That player's hopper
            // beside the shop is refused, while the owner may place a hopper beside it and stone
            // under it. Create on the right half sees the existing shop.
            assertEquals(List.of("[SamP] Only operators can remove admin shops.", "[SamP] Admin shops cannot be modified.",
                    "[SamPOp] Break your shop chest within 15 seconds to remove the shop.", "[SamPOp] Shop removed.",
                    "[SamP2] Only the owner can modify this shop.", "[SamP2] Break your shop chest within 15 seconds to remove the shop.",
                    "[SamP2] You can only remove your own shops.", "[SamP2] You cannot place containers next to someone else's shop.",
                    "[SamP] There is already a shop on this chest."),
                    TestServer.run("break SamP 1160 64 0", "hit SamP 1160 64 0", "hit SamPOp 1160 64 0", "SamPOp /shop remove",
                            "break SamPOp 1160 64 0", "tick", "hit SamP2 1165 64 0", "SamP2 /shop remove", "break SamP2 1165 64 0",
                            "place SamP2 1165 64 1 hopper", "place SamP 1166 64 0 hopper", "place SamP 1165 63 0 stone",
                            "give SamP diamond", "look SamP 1165 64 0", "SamP /shop create 1 1 1"));
            assertNull(data().getShop(p(1160, 0)));
            // The owner's hopper stayed, and the other player's refused hopper left air.
            assertFalse(lvl().getBlockState(p(1166, 0)).isAir());
            assertTrue(lvl().getBlockState(p(1165, 1)).isAir());
            TestServer.run("SamP /shop remove");
            // Backdating the pending removal by 15,001 ms puts it just past the 15-second window.
            // The break is then refused as if no remove were pending, the entry is dropped, and
            // the shop stays.
            ShopCommand.pendingRemovals.put(uuid("SamP"), System.currentTimeMillis() - 15_001);
            assertEquals(List.of("[SamP] Use /shop remove first, then break the chest to remove the shop."),
                    TestServer.run("break SamP 1165 64 0", "tick"));
            assertFalse(ShopCommand.pendingRemovals.containsKey(uuid("SamP")));
            assertSame(shop, data().getShop(p(1164, 0)));
        } finally {
            off(names);
            // pendingRemovals is static, so the entry left by the other player's /shop remove is
            // cleared here.
            ShopCommand.pendingRemovals.remove(uuid("SamP2"));
            cleanup(1160, 0, 1164, 0, 1165, 0, 1166, 0);
        }
    }
}
