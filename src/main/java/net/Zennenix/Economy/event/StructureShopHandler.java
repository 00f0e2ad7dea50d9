/*
 * Registers and refreshes admin shops from chests placed by structures, whenever their chunk
 * loads. onChunkLoad defers the work to a server task, and scanChunkForShops reads each chest
 * through ShopData.Shop.loadFromChestNBT. Ordinary structure shops are added once. Food Bazar
 * shops are rebuilt with prices from EconomyConfig, replaced when their offer has changed, or
 * unregistered when the bazaar is disabled.
 */
package net.Zennenix.Economy.event;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.data.ShopData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.slf4j.Logger;

/**
 * Registers shops from structure chests when their chunk loads.
 */
@EventBusSubscriber(modid = "economy")
public class StructureShopHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FOOD_BAZAR = "Food Bazar";
    private static final String STRUCTURE_OWNER = "§4Admin";

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        ChunkPos chunkPos = event.getChunk().getPos();
        MinecraftServer server = serverLevel.getServer();
        // The scan is queued as a TickTask instead of running inside the load event, so block
        // entities are read when the server processes its task queue.
        server.tell(new TickTask(server.getTickCount(), () -> scanChunkForShops(serverLevel, chunkPos)));
    }

    public static void scanChunkForShops(ServerLevel level, ChunkPos chunkPos) {
        // The chunk may have unloaded before the task runs; in that case the scan is skipped.
        if (!level.hasChunk(chunkPos.x, chunkPos.z)) return;

        ShopData shopData = ShopData.get(level);
        int registeredShops = 0;

        // The block entity positions are copied first because the loop registers shops while it
        // iterates.
        for (BlockPos pos : List.copyOf(level.getChunk(chunkPos.x, chunkPos.z).getBlockEntitiesPos())) {
            if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) continue;

            ShopData.Shop existing = shopData.getShop(pos);
            // Shops that are already registered are left alone unless they are Food Bazar shops,
            // which are re-checked on every load.
            if (existing != null && !isFoodBazar(existing)) continue;

            ShopData.Shop shop = ShopData.Shop.loadFromChestNBT(
                    chest,
                    pos,
                    level.dimension().location().toString()
            );
            if (shop == null) continue;

            // A non-bazaar structure shop is added only when no record exists yet and is never
            // updated afterwards.
            if (!isFoodBazar(shop)) {
                if (existing == null) {
                    shopData.addShopFromStructure(shop, level);
                    registeredShops++;
                }
                continue;
            }

            if (!EconomyConfig.CONFIG.FOOD_BAZAR_ENABLED.get()) {
                shopData.unregisterShop(pos, level);
                continue;
            }

            ShopData.Shop bazaar = configuredBazaar(shop);
            // The bazaar is rewritten only when the buy price, sell price, owner name or owner
            // UUID differs from the stored record, for example after the configured mode changes.
            if (existing != null && sameOffer(existing, bazaar)) continue;

            shopData.addShop(bazaar, level);

            registeredShops++;
        }

        if (registeredShops > 0) {
            LOGGER.info("Registered {} shops from structure in chunk {}", registeredShops, chunkPos);
        }
    }

    /**
     * Matches either the FOOD_BAZAR owner name, ignoring case, or the STRUCTURE_OWNER name on a
     * shop selling cooked porkchop.
     */
    static boolean isFoodBazar(ShopData.Shop shop) {
        return FOOD_BAZAR.equalsIgnoreCase(shop.getOwnerName())
                || (STRUCTURE_OWNER.equals(shop.getOwnerName()) && shop.getItem().is(Items.COOKED_PORKCHOP));
    }

    private static ShopData.Shop configuredBazaar(ShopData.Shop shop) {
        // The sell price is half the configured buy price under integer division, so 25 becomes
        // 12. The shop keeps the chest's item and amount but is owned by ShopCommand.ADMIN_UUID
        // under the FOOD_BAZAR name.
        int priceFor16 = EconomyConfig.CONFIG.FOOD_BAZAR_MODE.get().getPriceFor16();
        return new ShopData.Shop(
                shop.getItem(),
                shop.getAmount(),
                priceFor16,
                priceFor16 / 2,
                shop.getPos(),
                shop.getDimension(),
                ShopCommand.ADMIN_UUID,
                FOOD_BAZAR
        );
    }

    private static boolean sameOffer(ShopData.Shop a, ShopData.Shop b) {
        return a.getBuyPrice() == b.getBuyPrice()
                && a.getSellPrice() == b.getSellPrice()
                && a.getOwnerName().equals(b.getOwnerName())
                && a.getOwnerUUID().equals(b.getOwnerUUID());
    }
}
