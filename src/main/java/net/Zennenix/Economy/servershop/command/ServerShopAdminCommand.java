/*
 * Registers the operator-only servershopadmin command tree and turns each parsed command into one
 * call on the ServerShopService singleton. Brigadier checks argument types and numeric ranges
 * first. Each handler then checks that the shop is enabled, checks for a player sender where an
 * item is read, and parses free-text modes before handing off. Service edit methods return null on
 * success or an error string, and respond turns that into a failure or translated success message
 * with a result of 0 or 1. The save subcommand runs validate first and calls save only when
 * validation passes.
 */
package net.Zennenix.Economy.servershop.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Arrays;
import java.util.List;

import net.Zennenix.Economy.servershop.ServerShopMode;
import net.Zennenix.Economy.servershop.ServerShopService;
import net.Zennenix.Economy.servershop.ServerShopValidationResult;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Admin command tree for managing the server shop through commands.
 */
public final class ServerShopAdminCommand {
    /**
     * Holds only static command wiring, so it is never instantiated.
     */
    private ServerShopAdminCommand() {
    }

    /**
     * Register admin shop command tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand inherits level 4 and
        // Brigadier hides the whole tree from sources below it.
        dispatcher.register(
                Commands.literal("servershopadmin")
                        .requires(source -> source.hasPermission(4))
                        .then(Commands.literal("reload").executes(ctx -> reload(ctx.getSource())))
                        .then(Commands.literal("save").executes(ctx -> save(ctx.getSource())))
                        .then(categoryCommands())
                        .then(offerCommands())
        );
    }

    /**
     * Builds the category branch. Both add forms start with word arguments, and they are told
     * apart by how many words follow. With id and slot, the handler gets an empty parentPath. With
     * parentPath, id and slot, all three are passed. For example, category add tools 4 yields an
     * empty parentPath, id tools and slot 4, while category add tools pickaxes 2 yields parentPath
     * tools, id pickaxes and slot 2. The parser limits slot to 0 through 53, so handlers never see
     * other values. Move, remove and the text subcommands call the same handlers as the offer
     * branch.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> categoryCommands() {
        return Commands.literal("category")
                .then(Commands.literal("add")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 53))
                                        .executes(ctx -> addCategory(ctx.getSource(), "", StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "slot")))))
                        .then(Commands.argument("parentPath", StringArgumentType.string())
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 53))
                                                .executes(ctx -> addCategory(ctx.getSource(), StringArgumentType.getString(ctx, "parentPath"), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "slot")))))))
                .then(Commands.literal("move")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 53))
                                        .executes(ctx -> move(ctx.getSource(), StringArgumentType.getString(ctx, "path"), IntegerArgumentType.getInteger(ctx, "slot"))))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "path")))))
                .then(Commands.literal("seticon")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .executes(ctx -> setIcon(ctx.getSource(), StringArgumentType.getString(ctx, "path")))))
                .then(Commands.literal("setname")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> setName(ctx.getSource(), StringArgumentType.getString(ctx, "path"), StringArgumentType.getString(ctx, "text")))))
                )
                .then(Commands.literal("setlore")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> setLore(ctx.getSource(), StringArgumentType.getString(ctx, "path"), StringArgumentType.getString(ctx, "text")))))
                )
                .then(Commands.literal("clearlore")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .executes(ctx -> clearLore(ctx.getSource(), StringArgumentType.getString(ctx, "path"))))
                );
    }

    /**
     * Builds the offer branch, which mirrors the two category add forms but adds mode, amount,
     * buyPrice and sellPrice. The parser rejects an amount below 1 and either price below 0 before
     * any handler runs. Mode is a free word that is only checked later by
     * ServerShopMode.fromString. For example, offer add tools diamond 3 <mode> 16 100 0 passes
     * parentPath tools, id diamond, slot 3, amount 16, buyPrice 100 and sellPrice 0. Its
     * path-based subcommands reach the same handlers as the category branch, so the branch word
     * does not limit which kind of node a path addresses here.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> offerCommands() {
        return Commands.literal("offer")
                .then(Commands.literal("add")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 53))
                                        .then(Commands.argument("mode", StringArgumentType.word())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .then(Commands.argument("buyPrice", LongArgumentType.longArg(0))
                                                                .then(Commands.argument("sellPrice", LongArgumentType.longArg(0))
                                                                        .executes(ctx -> addOffer(
                                                                                ctx.getSource(),
                                                                                "",
                                                                                StringArgumentType.getString(ctx, "id"),
                                                                                IntegerArgumentType.getInteger(ctx, "slot"),
                                                                                StringArgumentType.getString(ctx, "mode"),
                                                                                IntegerArgumentType.getInteger(ctx, "amount"),
                                                                                LongArgumentType.getLong(ctx, "buyPrice"),
                                                                                LongArgumentType.getLong(ctx, "sellPrice")
                                                                        ))))))))
                        .then(Commands.argument("parentPath", StringArgumentType.string())
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 53))
                                                .then(Commands.argument("mode", StringArgumentType.word())
                                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                                .then(Commands.argument("buyPrice", LongArgumentType.longArg(0))
                                                                        .then(Commands.argument("sellPrice", LongArgumentType.longArg(0))
                                                                                .executes(ctx -> addOffer(
                                                                                        ctx.getSource(),
                                                                                        StringArgumentType.getString(ctx, "parentPath"),
                                                                                        StringArgumentType.getString(ctx, "id"),
                                                                                        IntegerArgumentType.getInteger(ctx, "slot"),
                                                                                        StringArgumentType.getString(ctx, "mode"),
                                                                                        IntegerArgumentType.getInteger(ctx, "amount"),
                                                                                        LongArgumentType.getLong(ctx, "buyPrice"),
                                                                                        LongArgumentType.getLong(ctx, "sellPrice")
                                                                                ))))))))))
                .then(Commands.literal("move")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 53))
                                        .executes(ctx -> move(ctx.getSource(), StringArgumentType.getString(ctx, "path"), IntegerArgumentType.getInteger(ctx, "slot"))))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "path")))))
                .then(Commands.literal("setmode")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .executes(ctx -> setMode(ctx.getSource(), StringArgumentType.getString(ctx, "path"), StringArgumentType.getString(ctx, "mode"))))))
                .then(Commands.literal("setbuy")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("price", LongArgumentType.longArg(0))
                                        .executes(ctx -> setBuy(ctx.getSource(), StringArgumentType.getString(ctx, "path"), LongArgumentType.getLong(ctx, "price"))))))
                .then(Commands.literal("setsell")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("price", LongArgumentType.longArg(0))
                                        .executes(ctx -> setSell(ctx.getSource(), StringArgumentType.getString(ctx, "path"), LongArgumentType.getLong(ctx, "price"))))))
                .then(Commands.literal("setamount")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> setAmount(ctx.getSource(), StringArgumentType.getString(ctx, "path"), IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.literal("seticon")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .executes(ctx -> setIcon(ctx.getSource(), StringArgumentType.getString(ctx, "path")))))
                .then(Commands.literal("setname")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> setName(ctx.getSource(), StringArgumentType.getString(ctx, "path"), StringArgumentType.getString(ctx, "text"))))))
                .then(Commands.literal("setlore")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> setLore(ctx.getSource(), StringArgumentType.getString(ctx, "path"), StringArgumentType.getString(ctx, "text"))))))
                .then(Commands.literal("clearlore")
                        .then(Commands.argument("path", StringArgumentType.string())
                                .executes(ctx -> clearLore(ctx.getSource(), StringArgumentType.getString(ctx, "path")))));
    }

    /**
     * Returns 0 without reloading when the shop is disabled. Passing true to sendSuccess also
     * relays the confirmation to other operators, as every success reply in this class does.
     */
    private static int reload(CommandSourceStack source) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        ServerShopService.get().reload();
        source.sendSuccess(() -> Component.translatable("economy.server_shop.admin.reloaded"), true);
        return 1;
    }

    /**
     * Saving is gated on validation. An invalid state sends the failure header, a newline and the
     * validation details, then returns 0 without calling save.
     */
    private static int save(CommandSourceStack source) {
        if (denyIfDisabled(source)) {
            return 0;
        }

        ServerShopValidationResult validation = ServerShopService.get().validate();
        if (!validation.isValid()) {
            source.sendFailure(Component.translatable("economy.server_shop.admin.validation_failed")
                    .append(Component.literal("\n"))
                    .append(validation.toComponent())
            );
            return 0;
        }

        // Reached only when validate reported no problems, so the service is never asked to save a
        // state it has just rejected.
        ServerShopService.get().save();
        source.sendSuccess(() -> Component.translatable("economy.server_shop.admin.saved"), true);
        return 1;
    }

    /**
     * The shorter category add form supplies an empty parentPath. The service's result goes
     * through respond like every other edit.
     */
    private static int addCategory(CommandSourceStack source, String parentPath, String id, int slot) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().addCategory(parentPath, id, slot), "economy.server_shop.admin.category_added");
    }

    /**
     * Checks run in a fixed order: disabled shop, then player sender, then valid mode. A console
     * sender on a disabled shop therefore sees the disabled message rather than the player-only
     * one, and an unknown mode is reported only after the sender check passes.
     */
    private static int addOffer(
            CommandSourceStack source,
            String parentPath,
            String id,
            int slot,
            String mode,
            int amount,
            long buyPrice,
            long sellPrice
    ) {
        if (denyIfDisabled(source)) {
            return 0;
        }

        // The offered item is read from the sender's main hand, so the console and other sources
        // without a player entity are refused with 0.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("economy.command.player_only"));
            return 0;
        }

        // Mode arrives as a plain word. A null from fromString counts as an unknown mode, and the
        // command ends with 0 before the service is called.
        ServerShopMode parsedMode = ServerShopMode.fromString(mode);
        if (parsedMode == null) {
            source.sendFailure(Component.translatable("economy.server_shop.admin.invalid_mode"));
            return 0;
        }

        // Copying keeps the player's own stack unchanged when the count is overwritten on the next
        // line.
        ItemStack held = player.getMainHandItem().copy();
        // The stored count comes from the amount argument, not from the held stack. Holding 64
        // items with amount 16 stores a stack of 16, and holding 1 with amount 32 stores a stack
        // of 32.
        held.setCount(amount);

        return respond(
                source,
                ServerShopService.get().addOffer(parentPath, id, slot, parsedMode, held, buyPrice, sellPrice),
                "economy.server_shop.admin.offer_added"
        );
    }

    /**
     * Shared by category move and offer move. The slot is already within 0 to 53, and any conflict
     * at the target is left for the service to report as an error string.
     */
    private static int move(CommandSourceStack source, String path, int slot) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().moveNode(path, slot), "economy.server_shop.admin.node_moved");
    }

    /**
     * Shared by both branches. Only the enabled flag is checked here; whether the path exists and
     * what removing it affects are decided by the service, whose error or null goes through
     * respond.
     */
    private static int remove(CommandSourceStack source, String path) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().removeNode(path), "economy.server_shop.admin.node_removed");
    }

    /**
     * Sets the icon from a copy of the main-hand stack, keeping the held count as it is. Like
     * addOffer, it needs a player sender, and the player's stack stays unchanged.
     */
    private static int setIcon(CommandSourceStack source, String path) {
        if (denyIfDisabled(source)) {
            return 0;
        }

        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("economy.command.player_only"));
            return 0;
        }

        return respond(
                source,
                ServerShopService.get().setIcon(path, player.getMainHandItem().copy()),
                "economy.server_shop.admin.icon_updated"
        );
    }

    /**
     * The text is a greedy string, so it may contain spaces and always runs to the end of the
     * command line.
     */
    private static int setName(CommandSourceStack source, String path, String text) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().setName(path, text), "economy.server_shop.admin.name_updated");
    }

    private static int setLore(CommandSourceStack source, String path, String text) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        // The regex in source matches a typed backslash followed by n, so admins separate lore
        // lines by writing that pair in the text. For example, First\nSecond gives the two lines
        // First and Second. The limit of -1 keeps trailing empty entries, so ending the text with
        // \n adds an empty last line. Stream.toList yields an unmodifiable list.
        List<String> lore = Arrays.stream(text.split("\\\\n", -1)).toList();
        return respond(source, ServerShopService.get().setLore(path, lore), "economy.server_shop.admin.lore_updated");
    }

    /**
     * Only the enabled flag is checked here. Whether clearing a node that has no lore counts as an
     * error is up to the service.
     */
    private static int clearLore(CommandSourceStack source, String path) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().clearLore(path), "economy.server_shop.admin.lore_cleared");
    }

    /**
     * Uses the same mode parsing and failure message as addOffer, but needs no player sender
     * because no item is read.
     */
    private static int setMode(CommandSourceStack source, String path, String mode) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        ServerShopMode parsed = ServerShopMode.fromString(mode);
        if (parsed == null) {
            source.sendFailure(Component.translatable("economy.server_shop.admin.invalid_mode"));
            return 0;
        }
        return respond(source, ServerShopService.get().setMode(path, parsed), "economy.server_shop.admin.mode_updated");
    }

    /**
     * The parser has already rejected negative prices. A price of 0 passes through unchanged, and
     * its meaning is up to the service.
     */
    private static int setBuy(CommandSourceStack source, String path, long price) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().setBuyPrice(path, price), "economy.server_shop.admin.buy_updated");
    }

    /**
     * Same range rule as setBuy: the price is at least 0 before this runs.
     */
    private static int setSell(CommandSourceStack source, String path, long price) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().setSellPrice(path, price), "economy.server_shop.admin.sell_updated");
    }

    /**
     * The parser guarantees an amount of at least 1. Unlike addOffer, this changes the count
     * without reading a held item, so it works from any sender.
     */
    private static int setAmount(CommandSourceStack source, String path, int amount) {
        if (denyIfDisabled(source)) {
            return 0;
        }
        return respond(source, ServerShopService.get().setAmount(path, amount), "economy.server_shop.admin.amount_updated");
    }

    /**
     * Returns true after telling the sender when the shop is disabled. Every admin handler calls
     * it first and returns 0 on true, so no service call runs while the shop is off.
     */
    private static boolean denyIfDisabled(CommandSourceStack source) {
        if (ServerShopService.get().isEnabled()) {
            return false;
        }
        source.sendFailure(Component.translatable("economy.server_shop.disabled"));
        return true;
    }

    /**
     * Maps the service's result to a reply: null means success and returns 1, and any other string
     * is an error and returns 0.
     */
    private static int respond(CommandSourceStack source, String error, String success) {
        if (error != null) {
            // Errors that begin with economy. are treated as translation keys, and any other text
            // is shown as written. This lets the service return either a key or ready text. For
            // example, economy.some_key is translated, while Slot taken is shown as is.
            if (error.startsWith("economy.")) {
                source.sendFailure(Component.translatable(error));
            } else {
                source.sendFailure(Component.literal(error));
            }
            return 0;
        }
        // success is always a translation key that the calling handler passes in.
        source.sendSuccess(() -> Component.translatable(success), true);
        return 1;
    }
}
