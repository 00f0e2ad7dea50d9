/*
 * Player commands for the item market. /sell and /sprzedaj list the stack in the main hand at a
 * typed price, while /market and /rynek open a paged market menu. Both paths first check the
 * market switch in EconomyConfig and then require a player. Listings and menus always go through
 * MarketData stored with the overworld. Prices arrive as strings so that parsePrice can accept a
 * dollar sign, and it returns either a non-negative long or -1.
 */
package net.Zennenix.Economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.data.MarketData;
import net.Zennenix.Economy.menu.MarketMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

public class MarketCommand {

    /**
     * Inclusive cap: a price of 10,000,000 is accepted and 10,000,001 is rejected.
     */
    private static final long MAX_PRICE = 10_000_000L;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /sell <price> — English command
        dispatcher.register(Commands.literal("sell")
            .then(Commands.argument("price", StringArgumentType.greedyString())
                .executes(ctx -> listItem(ctx.getSource(), StringArgumentType.getString(ctx, "price")))));

        // /sprzedaj <price> — Polish command
        dispatcher.register(Commands.literal("sprzedaj")
            .then(Commands.argument("price", StringArgumentType.greedyString())
                .executes(ctx -> listItem(ctx.getSource(), StringArgumentType.getString(ctx, "price")))));

        // /rynek [page] — Polish market command
        dispatcher.register(Commands.literal("rynek")
            .executes(ctx -> openMarket(ctx.getSource(), 1))
            .then(Commands.argument("page", IntegerArgumentType.integer(1))
                .executes(ctx -> openMarket(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))));

        // /market [page] — English market command
        dispatcher.register(Commands.literal("market")
            .executes(ctx -> openMarket(ctx.getSource(), 1))
            .then(Commands.argument("page", IntegerArgumentType.integer(1))
                .executes(ctx -> openMarket(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))));
    }

    private static int listItem(CommandSourceStack source, String priceInput) {
        // The disabled check comes before the player check, so the console also gets the disabled
        // message.
        if (!EconomyConfig.isMarketEnabled()) {
            source.sendFailure(Component.translatable("economy.market.disabled"));
            return 0;
        }

        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("economy.command.player_only"));
            return 0;
        }

        // Parse price flexibly: "500", "500$", "$500" etc.
        long price = parsePrice(priceInput);
        // parsePrice reports every failure as -1, and 0 is never a valid price, so this one check
        // covers both cases.
        if (price <= 0) {
            source.sendFailure(Component.translatable("economy.market.invalid_price"));
            return 0;
        }

        if (price > MAX_PRICE) {
            source.sendFailure(Component.translatable("economy.market.price_too_high", MAX_PRICE));
            return 0;
        }

        // Get held item
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            source.sendFailure(Component.translatable("economy.market.hold_item"));
            return 0;
        }

        ServerLevel overworld = player.getServer().overworld();
        MarketData marketData = MarketData.get(overworld);

        // Copy the stack for the listing before clearing
        ItemStack listingStack = held.copy();

        // Add listing with configurable duration
        long expirationMs = EconomyConfig.MARKET_LISTING_DURATION_MS;
        // The listing is added before the slot is cleared, so if addListing throws, the player
        // keeps the item. expirationMs is the cached duration, for example 259,200,000 with the
        // default setting.
        marketData.addListing(player.getUUID(), player.getScoreboardName(), listingStack, price, expirationMs);

        // Clear the held slot
        player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);

        // Confirmation with item name
        int durationMinutes = EconomyConfig.CONFIG.MARKET_LISTING_DURATION_MINUTES.get();
        player.sendSystemMessage(
            Component.translatable("economy.market.listed",
                listingStack.getCount(),
                listingStack.getHoverName().copy(),
                price,
                durationMinutes)
                .withStyle(ChatFormatting.GREEN));

        return 1;
    }

    private static int openMarket(CommandSourceStack source, int page) {
        if (!EconomyConfig.isMarketEnabled()) {
            source.sendFailure(Component.translatable("economy.market.disabled"));
            return 0;
        }

        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("economy.command.player_only"));
            return 0;
        }

        ServerLevel overworld = player.getServer().overworld();
        // The factory lambda runs when the menu opens and receives the window id and the player's
        // inventory; the page number and the overworld are captured from this call.
        player.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new MarketMenu(id, inv, overworld, page),
            MarketMenu.buildTitle(page)
        ));

        return 1;
    }

    /**
     * Flexible price parsing: accepts "500", "500$", "$500", etc.
     * Returns -1 on failure.
     */
    private static long parsePrice(String input) {
        if (input == null) return -1;

        // Every "$" is removed, not only one at the start or end, so " $1$00 " becomes "100".
        // Lowercasing has no effect on the digits that can pass the check below.
        String cleaned = input.trim().toLowerCase(Locale.ROOT)
            .replace("$", "");

        if (cleaned.isEmpty()) return -1;

        // Any character that is not a digit fails the input, so signs, decimal points and
        // separators are rejected: "-5", "12.5" and "1,000" all give -1.
        for (int i = 0; i < cleaned.length(); i++) {
            if (!Character.isDigit(cleaned.charAt(i))) {
                return -1;
            }
        }

        // A string made only of digits can still be too large for a long, for example twenty
        // nines; the catch maps that case to -1 as well.
        try {
            return Long.parseLong(cleaned);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
