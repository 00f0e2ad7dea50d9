/*
 * Registers two operator-only subcommands of /shop: one creates an admin shop and one starts a
 * shop removal. For creation, the held item is copied and trimmed to one unit, the player's
 * 5-block line of sight must land on a chest, and a ShopData.Shop owned by ShopCommand.ADMIN_UUID
 * is added through ShopData. Removal only records the player's UUID and the current time in
 * ShopCommand.pendingRemovals and sends a prompt.
 */
package net.Zennenix.Economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.Zennenix.Economy.data.ShopData;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Admin-only shop commands.
 * Usage:
 * /shop create <amount> <buy> <sell> admin
 * /shop remove
 */
public class AdminShopCommand {

    /**
     * Brigadier checks amount at least 1 and buy and sell at least 0 before createAdminShop runs,
     * so out-of-range numbers never reach it. Both subcommands require permission level 2, and
     * create also needs the trailing literal "admin".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("shop")
                        .then(Commands.literal("create")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .then(Commands.argument("buy", IntegerArgumentType.integer(0))
                                                .then(Commands.argument("sell", IntegerArgumentType.integer(0))
                                                        .then(Commands.literal("admin")
                                                                .executes(context ->
                                                                        createAdminShop(
                                                                                context.getSource().getPlayerOrException(),
                                                                                IntegerArgumentType.getInteger(context, "amount"),
                                                                                IntegerArgumentType.getInteger(context, "buy"),
                                                                                IntegerArgumentType.getInteger(context, "sell")
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                        .then(Commands.literal("remove")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // Putting the entry again overwrites the player's earlier one,
                                    // so repeating /shop remove resets the stored
                                    // epoch-millisecond timestamp.
                                    ShopCommand.pendingRemovals.put(player.getUUID(), System.currentTimeMillis());
                                    player.sendSystemMessage(
                                            Component.translatable("economy.shop.remove_prompt")
                                                    .withStyle(ChatFormatting.GREEN)
                                    );
                                    return 1;
                                })
                        )
        );
    }

    /**
     * Returns 1 on success and 0 on each failure, after telling the player why. The checks run in
     * order: an item in the main hand, then a block hit, then a chest at that block.
     */
    private static int createAdminShop(ServerPlayer player, int amount, int buyPrice, int sellPrice) {
        ServerLevel level = player.serverLevel();

        // The copy is what keeps the later setCount(1) from changing the stack in the player's
        // inventory.
        ItemStack heldItem = player.getMainHandItem().copy();
        if (heldItem.isEmpty()) {
            player.sendSystemMessage(
                    Component.translatable("economy.shop.hold_item")
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Uses a reach of 5.0 blocks and partial tick 0 and ignores fluids. When nothing is in
        // range, the result type is MISS, which the next check rejects.
        BlockHitResult hitResult = (BlockHitResult) player.pick(5.0, 0, false);
        if (hitResult.getType() != HitResult.Type.BLOCK) {
            player.sendSystemMessage(
                    Component.translatable("economy.shop.look_at_chest")
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        BlockPos targetPos = hitResult.getBlockPos();
        BlockEntity be = level.getBlockEntity(targetPos);

        // The instanceof test is also false when the block has no block entity at all, so that
        // case gets the same message.
        if (!(be instanceof ChestBlockEntity)) {
            player.sendSystemMessage(
                    Component.translatable("economy.shop.not_a_chest")
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // The shop stores a one-item template, and the trade size is kept separately in amount.
        // For example, holding 64 diamonds with amount 16 stores one diamond with an amount of 16.
        heldItem.setCount(1);

        // The dimension is saved as its resource-location string. The owner fields are the admin
        // constants rather than the player's own UUID and name.
        ShopData.Shop shop = new ShopData.Shop(
                heldItem,
                amount,
                buyPrice,
                sellPrice,
                targetPos,
                player.level().dimension().location().toString(),
                ShopCommand.ADMIN_UUID,
                ShopCommand.ADMIN_NAME
        );

        // addShop can reject the shop with an IllegalArgumentException. Its message is passed to
        // the player in the error text, and nothing else is caught.
        try {
            ShopData.get(level).addShop(shop, level);

            player.sendSystemMessage(
                    Component.translatable("economy.shop.created_admin",
                            heldItem.getHoverName().copy(),
                            buyPrice,
                            sellPrice
                    ).withStyle(ChatFormatting.GREEN)
            );

            return 1;
        } catch (IllegalArgumentException e) {
            player.sendSystemMessage(
                    Component.translatable("economy.shop.error", e.getMessage())
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }
    }

}
