/*
 * Registers the operator-only /shopadmin command tree and runs its actions. The actions change one
 * online player's balance in the level's EconomySavedData, bulk-delete or purge shops through
 * ShopData, print economy totals, and write or read a JSON file of balances in the world folder.
 * Every handler fetches the saved data for the command source's level, changes it, and then calls
 * setDirty so the change is written on the next save. Results that change state are reported with
 * sendSuccess(..., true), which also logs them and shows them to other operators. Export and
 * import share one fixed file name, so an import restores whatever the last export wrote.
 */
package net.Zennenix.Economy.command;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.ShopData;
import net.Zennenix.Economy.hologram.HologramManager;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class ShopAdminCommand {

    /**
     * The permission level 2 check on the root literal gates every subcommand below it, so no
     * branch repeats it. Brigadier enforces the amount bounds before any handler runs: give and
     * remove accept 1 to 1,000,000,000, and set also accepts 0, so zero, negative or larger input
     * is rejected at parse time.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("shopadmin")
                .requires(source -> source.hasPermission(2))

                .then(Commands.literal("reloadholograms")
                        .executes(ctx -> {
                            // Only the level of the command source is passed, and the command
                            // returns 1 as its Brigadier success count.
                            ServerLevel level = ctx.getSource().getLevel();
                            HologramManager.reloadAllHolograms(level);
                            ctx.getSource().sendSuccess(() -> Component.translatable("economy.admin.holograms_reloaded").withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        })
                )

                .then(Commands.literal("money")
                        .then(Commands.literal("give")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1, 1000000000))
                                                .executes(ctx -> giveMoney(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        LongArgumentType.getLong(ctx, "amount")
                                                ))
                                        )
                                )
                        )
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1, 1000000000))
                                                .executes(ctx -> removeMoney(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        LongArgumentType.getLong(ctx, "amount")
                                                ))
                                        )
                                )
                        )
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(0, 1000000000))
                                                .executes(ctx -> setMoney(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        LongArgumentType.getLong(ctx, "amount")
                                                ))
                                        )
                                )
                        )
                )

                .then(Commands.literal("shop")
                        .then(Commands.literal("deleteall")
                                .executes(ctx -> deleteAllShops(ctx.getSource()))
                        )
                        .then(Commands.literal("purgeinvalid")
                                .executes(ctx -> purgeInvalidShops(ctx.getSource()))
                        )
                )

                .then(Commands.literal("stats")
                        .executes(ctx -> showStats(ctx.getSource()))
                )

                .then(Commands.literal("backup")
                        .then(Commands.literal("export")
                                .executes(ctx -> exportEconomy(ctx.getSource()))
                        )
                        .then(Commands.literal("import")
                                .executes(ctx -> importEconomy(ctx.getSource()))
                        )
                )
        );
    }

    /**
     * Adds the amount through EconomyData.deposit and then marks the saved data dirty. Without
     * setDirty the new balance would stay in memory only and could be lost at the next save. The
     * player gets a private message, and the sender's confirmation is broadcast to operators.
     */
    private static int giveMoney(CommandSourceStack source, ServerPlayer player, long amount) {
        ServerLevel level = source.getLevel();
        EconomySavedData savedData = EconomySavedData.get(level);
        EconomyData playerData = savedData.getData(player.getUUID());
        playerData.deposit(amount);
        savedData.setDirty();

        player.sendSystemMessage(Component.translatable("economy.admin.money.given_player", amount).withStyle(ChatFormatting.GREEN));
        source.sendSuccess(() -> Component.translatable("economy.admin.money.given_source", amount, player.getScoreboardName()).withStyle(ChatFormatting.GREEN), true);

        return 1;
    }

    /**
     * Removes money only when the account can cover it, so this command never takes a balance
     * below zero.
     */
    private static int removeMoney(CommandSourceStack source, ServerPlayer player, long amount) {
        ServerLevel level = source.getLevel();
        EconomySavedData savedData = EconomySavedData.get(level);
        EconomyData playerData = savedData.getData(player.getUUID());

        // For example, with a balance of 50, removing 80 fails here, reports 50 and returns 0 with
        // nothing changed. Removing exactly 50 passes and leaves 0.
        if (playerData.getBalance() < amount) {
            source.sendFailure(Component.translatable("economy.admin.money.not_enough", playerData.getBalance()));
            return 0;
        }

        playerData.withdraw(amount);
        savedData.setDirty();

        player.sendSystemMessage(Component.translatable("economy.admin.money.removed_player", amount).withStyle(ChatFormatting.RED));
        source.sendSuccess(() -> Component.translatable("economy.admin.money.removed_source", amount, player.getScoreboardName()).withStyle(ChatFormatting.RED), true);

        return 1;
    }

    /**
     * Overwrites the balance outright, with no bounds beyond the 0 to 1,000,000,000 parsed range.
     */
    private static int setMoney(CommandSourceStack source, ServerPlayer player, long amount) {
        ServerLevel level = source.getLevel();
        EconomySavedData savedData = EconomySavedData.get(level);
        EconomyData playerData = savedData.getData(player.getUUID());

        // The old value must be read before setBalance, because afterwards getBalance returns the
        // new amount. For example, setting 100 over 250 reports both 100 and 250 to the sender.
        long oldBalance = playerData.getBalance();
        playerData.setBalance(amount);
        savedData.setDirty();

        player.sendSystemMessage(Component.translatable("economy.admin.money.set_player", amount).withStyle(ChatFormatting.YELLOW));
        source.sendSuccess(() -> Component.translatable("economy.admin.money.set_source", player.getScoreboardName(), amount, oldBalance).withStyle(ChatFormatting.YELLOW), true);

        return 1;
    }

    /**
     * ShopData does the deletion for this level. The count it returns is both reported and used as
     * the command result, so a level with no shops gives result 0.
     */
    private static int deleteAllShops(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        ShopData shopData = ShopData.get(level);
        int count = shopData.deleteAllShops(level);

        source.sendSuccess(() -> Component.translatable("economy.admin.shops_deleted", count).withStyle(ChatFormatting.GREEN), true);
        return count;
    }

    /**
     * What counts as invalid is decided inside ShopData.purgeInvalidShops. Here the returned count
     * becomes the message value and the command result.
     */
    private static int purgeInvalidShops(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        ShopData shopData = ShopData.get(level);
        int count = shopData.purgeInvalidShops(level);

        source.sendSuccess(() -> Component.translatable("economy.admin.shops_purged", count).withStyle(ChatFormatting.GREEN), true);
        return count;
    }

    /**
     * Read-only report on the source's level. The messages pass false, so nothing is broadcast or
     * logged. All three values are read before sending, so the lines describe one snapshot even
     * though the message suppliers run later.
     */
    private static int showStats(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        EconomySavedData economyData = EconomySavedData.get(level);
        ShopData shopData = ShopData.get(level);

        int shopCount = shopData.getShopCount();
        int playerCount = economyData.getPlayerCount();
        double totalMoney = economyData.getTotalMoney();

        source.sendSuccess(() -> Component.translatable("economy.admin.stats.header").withStyle(ChatFormatting.YELLOW), false);
        source.sendSuccess(() -> Component.translatable("economy.admin.stats.total_shops", shopCount), false);
        source.sendSuccess(() -> Component.translatable("economy.admin.stats.player_accounts", playerCount), false);
        source.sendSuccess(() -> Component.translatable("economy.admin.stats.total_money", totalMoney), false);

        return 1;
    }

    /**
     * Writes every stored account as {"players":[{"uuid":"...","balance":n},...]} to
     * economy-backup.json in the world root, replacing any earlier file. Any exception, including
     * write errors, is caught and turned into a failure message with result 0, so nothing
     * propagates to the dispatcher.
     */
    private static int exportEconomy(CommandSourceStack source) {
        try {
            ServerLevel level = source.getLevel();
            EconomySavedData savedData = EconomySavedData.get(level);
            JsonObject root = new JsonObject();
            JsonArray players = new JsonArray();

            savedData.getAllPlayerData().forEach((uuid, data) -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("uuid", uuid.toString());
                entry.addProperty("balance", data.getBalance());
                players.add(entry);
            });

            root.add("players", players);

            // The path resolves against the server's world root rather than a level-specific
            // folder, so every dimension exports to the same file.
            Path out = level.getServer().getWorldPath(LevelResource.ROOT).resolve("economy-backup.json");
            Files.writeString(out, new Gson().toJson(root));

            source.sendSuccess(() -> Component.translatable("economy.admin.backup.exported", out.toAbsolutePath()).withStyle(ChatFormatting.GREEN), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.translatable("economy.admin.backup.export_failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * Reads the file written by exportEconomy and sets each listed UUID's balance to the stored
     * value. Accounts not in the file keep their current balance, and entries for UUIDs without an
     * account go through getData just like existing ones. The command result is the number of
     * entries applied.
     */
    private static int importEconomy(CommandSourceStack source) {
        try {
            ServerLevel level = source.getLevel();
            Path in = level.getServer().getWorldPath(LevelResource.ROOT).resolve("economy-backup.json");
            // A missing file gets its own message instead of the generic import failure from the
            // catch block.
            if (!Files.exists(in)) {
                source.sendFailure(Component.translatable("economy.admin.backup.not_found"));
                return 0;
            }

            String content = Files.readString(in);
            JsonObject root = new Gson().fromJson(content, JsonObject.class);
            // If the "players" key is absent, Gson returns null here and the loop below throws,
            // which lands in the catch block.
            JsonArray players = root.getAsJsonArray("players");

            EconomySavedData savedData = EconomySavedData.get(level);
            int restored = 0;
            // Every entry is read once before any is applied, so a bad UUID or balance lands in
            // the catch block with no balance changed.
            for (JsonElement elem : players) {
                JsonObject obj = elem.getAsJsonObject();
                UUID.fromString(obj.get("uuid").getAsString());
                obj.get("balance").getAsLong();
            }
            for (JsonElement elem : players) {
                JsonObject obj = elem.getAsJsonObject();
                UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
                long balance = obj.get("balance").getAsLong();
                EconomyData data = savedData.getData(uuid);
                data.setBalance(balance);
                restored++;
            }
            savedData.setDirty();

            // Copied into a final local because the message lambda can only capture effectively
            // final variables, and restored is incremented in the loop.
            int finalRestored = restored;
            source.sendSuccess(() -> Component.translatable("economy.admin.backup.imported", finalRestored).withStyle(ChatFormatting.GREEN), true);
            return restored;
        } catch (Exception e) {
            source.sendFailure(Component.translatable("economy.admin.backup.import_failed", e.getMessage()));
            return 0;
        }
    }
}
