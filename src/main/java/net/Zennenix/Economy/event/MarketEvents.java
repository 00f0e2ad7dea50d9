/*
 * Runs market housekeeping on the server. Every 200 ticks it takes expired listings out of the
 * overworld's MarketData and returns each item to its seller. An online seller gets the item
 * straight into their inventory, and an offline seller's item goes to a pending-return queue. On
 * login, that queue is drained for the player and the items are delivered. Both handlers share the
 * one overworld MarketData, so the queue written by the tick path is the one read at login. Both
 * handlers do nothing while the market is disabled in config.
 */
package net.Zennenix.Economy.event;

import java.util.List;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.data.MarketData;
import net.Zennenix.Economy.service.Delivery;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "economy", bus = EventBusSubscriber.Bus.GAME)
public class MarketEvents {
    private static final int EXPIRY_CHECK_INTERVAL_TICKS = 200; // ~10 seconds
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!EconomyConfig.isMarketEnabled()) {
            return;
        }
        // Ticks rejected by the check above do not advance the counter, so checks run every 200
        // counted ticks, not every 200 server ticks.
        tickCounter++;
        if (tickCounter % EXPIRY_CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return;
        }
        MarketData marketData = MarketData.get(overworld);
        // Expiry is judged against wall-clock milliseconds, not game time. The returned list holds
        // only the listings removed on this pass.
        List<MarketData.Listing> expired = marketData.removeExpiredListings(System.currentTimeMillis());
        if (expired.isEmpty()) {
            return;
        }
        for (MarketData.Listing listing : expired) {
            returnListingToSeller(server, marketData, listing);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!EconomyConfig.isMarketEnabled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel overworld = player.getServer().overworld();
        MarketData marketData = MarketData.get(overworld);
        // A null or empty result means nothing is owed to this player.
        List<ItemStack> items = marketData.takePendingReturns(player.getUUID());
        if (items == null || items.isEmpty()) {
            return;
        }
        int delivered = 0;
        for (ItemStack stack : items) {
            // Empty stacks are skipped and not counted.
            if (stack.isEmpty()) {
                continue;
            }
            // Whatever does not fit in the inventory is dropped at the player's position.
            Delivery.giveOrDrop(player, stack);
            // Counts stacks, not items: three stacks of 64 report 3.
            delivered++;
        }
        if (delivered > 0) {
            player.sendSystemMessage(Component.translatable("economy.market.returns_delivered", delivered)
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    private static void returnListingToSeller(MinecraftServer server, MarketData marketData, MarketData.Listing listing) {
        // getPlayer gives null for an offline seller, which routes the item to the queue that
        // onPlayerLogin later drains.
        ServerPlayer seller = server.getPlayerList().getPlayer(listing.getSellerId());
        ItemStack item = listing.getItem();
        if (seller != null) {
            Delivery.giveOrDrop(seller, item);
            seller.sendSystemMessage(Component.translatable("economy.market.listing_expired_returned", item.getHoverName().copy())
                    .withStyle(ChatFormatting.YELLOW));
        } else {
            marketData.queueReturn(listing.getSellerId(), item);
        }
    }
}
