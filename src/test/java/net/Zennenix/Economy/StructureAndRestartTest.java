/*
 * Runs two checks on the one test server that every test shares. The first writes shop keys into
 * the persistent data of two chests, posts a chunk load event and reads back the shops and text
 * displays under three config states. The second builds shops, a market listing, a transfer sign,
 * a claim count and a queued return, then stops the server. It adds two shops in older layouts to
 * the saved file, restarts, and checks that all of it is back. Each test uses its own x
 * coordinates and undoes its changes in finally, because the server outlives any one test.
 */
package net.Zennenix.Economy;

import static net.Zennenix.Economy.TestServer.uuid;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.Zennenix.Economy.EconomyConfig.FoodBazarMode;
import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.MarketData;
import net.Zennenix.Economy.data.ShopData;
import net.Zennenix.Economy.hologram.HologramManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

class StructureAndRestartTest {
    static ServerLevel level() {
        return TestServer.server().overworld();
    }


    /** owner name, owner UUID, amount x item, buy, sell of the shop at x 64 5, or "none". */
    static String shop(int x) {
        ShopData.Shop s = ShopData.get(level()).getShop(new BlockPos(x, 64, 5));
        // A position with no registered shop gives "none", which the first test expects once the
        // food bazar is switched off.
        return s == null ? "none" : s.getOwnerName() + " " + s.getOwnerUUID() + " " + s.getAmount() + "x "
                + s.getItem().getHoverName().getString() + " " + s.getBuyPrice() + " " + s.getSellPrice();
    }

    /** Texts of the text displays over x 64 5. */
    static List<String> holograms(int x) {
        // Keeps console lines for a text display at the block's centre (x.50, 5.50) and height
        // 65.45, just above the block at y 64. The text is taken between the first and last double
        // quote, so quotes inside it stay.
        return TestServer.run("entities").stream().filter(l -> l.startsWith("  TextDisplay at " + x + ".50, 65.45, 5.50 text="))
                .map(l -> l.substring(l.indexOf('"') + 1, l.lastIndexOf('"'))).toList();
    }

    static void cleanUp(int... xs) {
        for (int x : xs) {
            BlockPos pos = new BlockPos(x, 64, 5);
            // Each shop is unregistered and its block set to air, so later tests on the same
            // server find neither.
            ShopData.get(level()).unregisterShop(pos, level());
            level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void structureChestsBecomeShopsAndFoodBazarFollowsTheConfig() {
        // Both config values are kept here and restored in finally, because the loop below changes
        // them on a server other tests share.
        FoodBazarMode mode = EconomyConfig.CONFIG.FOOD_BAZAR_MODE.get();
        boolean enabled = EconomyConfig.CONFIG.FOOD_BAZAR_ENABLED.get();
        try {
            for (int x : new int[] {3100, 3102}) {
                level().setBlock(new BlockPos(x, 64, 5), Blocks.CHEST.defaultBlockState(), 3);
                CompoundTag data = ((ChestBlockEntity) level().getBlockEntity(new BlockPos(x, 64, 5))).getPersistentData();
                data.putString("EconomyShop", "true");
                data.putString("ShopItem", x == 3100 ? "minecraft:diamond" : "minecraft:cooked_porkchop");
                data.putInt("ShopAmount", x == 3100 ? 2 : 16);
                data.putInt("ShopBuyPrice", 30);
                data.putInt("ShopSellPrice", 10);
                data.putString("ShopOwnerName", x == 3100 ? "ZedOwner" : "Food Bazar");
            }
            // The bazar string stops before the prices because they follow the mode: 80 40 under
            // the EASY mode the config file sets, 128 64 under NORMAL. The written 30 and 10
            // appear only for the plain chest.
            String plain = "ZedOwner " + uuid("ZedOwner") + " 2x Diamond 30 10", bazar = "Food Bazar " + ShopCommand.ADMIN_UUID + " 16x Cooked Porkchop ";
            List<String> seen = new ArrayList<>();
            // Three passes: the first changes nothing, the second sets NORMAL, the third turns the
            // bazar off. Each pass reloads the chunk, ticks once, then records both shops and the
            // bazar's displays.
            for (Runnable change : new Runnable[] {() -> { }, () -> EconomyConfig.CONFIG.FOOD_BAZAR_MODE.set(FoodBazarMode.NORMAL),
                    () -> EconomyConfig.CONFIG.FOOD_BAZAR_ENABLED.set(false)}) {
                change.run();
                // Both chests lie in chunk 193, 0 (3100 >> 4 and 3102 >> 4 are 193; 5 >> 4 is 0),
                // so one load event covers them.
                NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level().getChunk(3100 >> 4, 0), false));
                TestServer.run("tick");
                seen.add(shop(3100));
                seen.add(shop(3102));
                seen.addAll(holograms(3102));
            }
            // Eight entries, not nine: the last pass adds the plain shop, "none" and no display
            // text. Switching the bazar off removes its shop and hologram, while the plain shop
            // stays the same through three loads.
            assertEquals(List.of(plain, bazar + "80 40", "Owner: Food Bazar\nItem: 16x Cooked Porkchop\nBuy: 80$\nSell: 40$",
                    plain, bazar + "128 64", "Owner: Food Bazar\nItem: 16x Cooked Porkchop\nBuy: 128$\nSell: 64$", plain, "none"), seen);
        } finally {
            EconomyConfig.CONFIG.FOOD_BAZAR_MODE.set(mode);
            EconomyConfig.CONFIG.FOOD_BAZAR_ENABLED.set(enabled);
            cleanUp(3100, 3102);
        }
    }

    @Test
    void dataOldShopLayoutsSignsAndHologramsComeBackAfterRestart() throws Exception {
        UUID zed5 = uuid("Zed5");
        try {
            // Zed5 gets 500 and makes a shop of 4 diamonds at 3040 (buy 100, sell 50). Zed5 lists
            // 8 dirt at 70 and clicks the sign at 3042 twice, paying 5 to Zed7, so 500 − 5 leaves
            // 495.
            TestServer.run("join Zed5", "join Zed7", "/shopadmin money give Zed5 500", "give Zed5 diamond 4",
                    "place Zed5 3040 64 5 chest[facing=north]", "look Zed5 3040 64 5", "Zed5 /shop create 4 100 50", "give Zed5 dirt 8",
                    "Zed5 /sell 70", "place Zed5 3042 65 5 oak_wall_sign[facing=north]", "sign 3042 65 5 [EconomyCraft]|Zed7|5|",
                    "use Zed5 3042 65 5", "use Zed5 3042 65 5", "leave Zed5", "leave Zed7");
            // The claim count is raised by hand and setDirty marks the saved data, so the stop
            // writes the count of 1 read after the restart.
            EconomyData account = EconomySavedData.get(level()).getData(zed5);
            account.canClaimToday(2);
            account.markClaimed();
            EconomySavedData.get(level()).setDirty();
            MarketData.get(level()).queueReturn(zed5, new ItemStack(Items.IRON_INGOT, 3));
            TestServer.server().stop();
            // The file is read and edited only after the stop has saved it, and the restart then
            // loads the edited version.
            Path file = TestServer.DIR.resolve("world/overworld/data/economy_shops.dat");
            CompoundTag root = NbtIo.read(file);
            ListTag shops = root.getCompound("data").getList("Shops", Tag.TAG_COMPOUND);
            // Two ZedOld shops in older layouts: 3044 stores its item as a nested compound with a
            // byte Count, 3046 as flat ItemId and ItemCount. No chest is placed at either spot.
            for (int x : new int[] {3044, 3046}) {
                CompoundTag old = new CompoundTag(), item = new CompoundTag();
                if (x == 3044) {
                    item.putString("id", "minecraft:oak_log");
                    item.putByte("Count", (byte) 3);
                    old.put("Item", item);
                } else {
                    old.putString("ItemId", "minecraft:wheat");
                    old.putInt("ItemCount", 2);
                }
                old.putInt("Amount", 5);
                old.putInt("BuyPrice", 9);
                old.putInt("SellPrice", 0);
                old.putLong("Pos", new BlockPos(x, 64, 5).asLong());
                old.putString("Dimension", "minecraft:overworld");
                old.putUUID("OwnerUUID", uuid("ZedOld"));
                old.putString("OwnerName", "ZedOld");
                shops.add(old);
            }
            root.getCompound("data").put("Shops", shops);
            NbtIo.write(root, file);
            TestServer.restart();

            assertEquals("minecraft:oak_wall_sign[facing=north] [[EconomyCraft], Zed7, 5]", TransferSignTest.block(3042));
            assertEquals(List.of(495L, 5L, 1), List.of(TestServer.balance("Zed5"), TestServer.balance("Zed7"),
                    EconomySavedData.get(level()).getData(zed5).getDailyClaimCount()));
            // Both old shops come back with Amount 5, not the item counts 3 and 2.
            String old = "ZedOld " + uuid("ZedOld") + " 5x ";
            assertEquals(List.of("Zed5 " + zed5 + " 4x Diamond 100 50", old + "Oak Log 9 0", old + "Wheat 9 0"),
                    List.of(shop(3040), shop(3044), shop(3046)));
            assertEquals(List.of("Zed5 70 8 Dirt"), MarketData.get(level()).getListings().stream().filter(l -> l.getSellerId().equals(zed5))
                    .map(l -> l.getSellerName() + " " + l.getPrice() + " " + l.getItem().getCount() + " " + l.getItem().getHoverName().getString()).toList());

            // One tick, then the 3040 hologram is removed. After 98 more ticks (99 since the
            // restart) none is shown, and the 100th tick brings it back.
            TestServer.run("tick");
            HologramManager.removeHologram(level(), new BlockPos(3040, 64, 5));
            TestServer.run("tick 98");
            assertEquals(List.of(), holograms(3040));
            TestServer.run("tick");
            assertEquals(List.of("Owner: Zed5\nItem: 4x Diamond\nBuy: 100$\nSell: 50$"), holograms(3040));
            // With a sell price of 0, the display has no Sell line.
            assertEquals(List.of("Owner: ZedOld\nItem: 5x Oak Log\nBuy: 9$"), holograms(3044));

            assertEquals(List.of("[Zed5] 1 expired market listings were returned to you.", "Inventory of Zed5 (selected slot 0):",
                    "  0: 3 x Iron Ingot"), TestServer.run("join Zed5", "inv Zed5"));
        } finally {
            TestServer.run("leave Zed5");
            MarketData market = MarketData.get(level());
            // Ids are gathered with toList before removal, so removeListing never changes the
            // collection the stream is reading.
            market.getListings().stream().filter(l -> l.getSellerId().equals(zed5)).map(MarketData.Listing::getId).toList()
                    .forEach(market::removeListing);
            cleanUp(3040, 3044, 3046);
        }
    }
}
