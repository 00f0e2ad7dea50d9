/*
 * Defines the player-facing /shop command and the operator /repairshops command. Creating a shop
 * checks that the player holds an item and is looking at an empty, unregistered chest with no
 * hopper or hopper minecart under either half. It then stores a ShopData.Shop whose item template
 * is a single copy of the held stack. Removal is finished outside these commands: /shop remove
 * only records a timestamp in pendingRemovals, which the public isRemovalPending and
 * clearRemovalRequest read and clear. A static debugMode flag, shared by all players, adds extra
 * diagnostic messages to creation and repair.
 */
package net.Zennenix.Economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.Zennenix.Economy.data.ShopData;
import net.Zennenix.Economy.hologram.HologramManager;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ShopCommand {
    /**
     * Maps a player's UUID to the System.currentTimeMillis() value from when they last ran /shop
     * remove. Entries are dropped only by isRemovalPending after the timeout or by
     * clearRemovalRequest; otherwise they stay in the map.
     */
    public static final Map<UUID, Long> pendingRemovals = new HashMap<>();
    /**
     * In milliseconds, so a removal request stays valid for 15 seconds.
     */
    private static final int REMOVAL_TIMEOUT = 15000;
    /**
     * When a shop is created with the admin literal, these replace the creator's UUID and name, so
     * all admin shops share one owner identity.
     */
    public static final UUID ADMIN_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static final String ADMIN_NAME = "Admin";
    /**
     * Held only in memory and starts false, so it is server-wide and off again after a restart.
     */
    private static boolean debugMode = false;

    /**
     * Any player may use the root (level 0), but the admin variant of create, debug and reload
     * each require level 2. Create and remove call getPlayerOrException, so running them from a
     * non-player source such as the console fails with a command error.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("shop")
                .requires(src -> src.hasPermission(0))
                .then(Commands.literal("create")
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                .then(Commands.argument("buy", IntegerArgumentType.integer(0))
                                        .then(Commands.argument("sell", IntegerArgumentType.integer(0))
                                                .executes(ctx -> createShop(
                                                        ctx.getSource().getPlayerOrException(),
                                                        IntegerArgumentType.getInteger(ctx, "amount"),
                                                        IntegerArgumentType.getInteger(ctx, "buy"),
                                                        IntegerArgumentType.getInteger(ctx, "sell"),
                                                        false
                                                ))
                                                .then(Commands.literal("admin")
                                                        .requires(src -> src.hasPermission(2))
                                                        .executes(ctx -> createShop(
                                                                ctx.getSource().getPlayerOrException(),
                                                                IntegerArgumentType.getInteger(ctx, "amount"),
                                                                IntegerArgumentType.getInteger(ctx, "buy"),
                                                                IntegerArgumentType.getInteger(ctx, "sell"),
                                                                true
                                                        ))
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.literal("remove")
                        .requires(src -> src.hasPermission(0))
                        .executes(ctx -> initiateRemoval(ctx.getSource().getPlayerOrException()))
                )
                .then(Commands.literal("debug")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // The message reads debugMode after the flip, so it reports the new
                            // state.
                            debugMode = !debugMode;
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("economy.shop.debug_mode", Component.translatable(debugMode ? "economy.general.enabled" : "economy.general.disabled")).withStyle(ChatFormatting.GOLD),
                                    false
                            );
                            return 1;
                        })
                )
                .then(Commands.literal("reload")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            HologramManager.reloadAllHolograms(level);
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("economy.shop.reload_all").withStyle(ChatFormatting.GREEN),
                                    false
                            );
                            return 1;
                        })
                )
        );

        // Repairs shops in every loaded level and sums the per-level counts into one result and
        // message.
        dispatcher.register(Commands.literal("repairshops")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    int repaired = 0;
                    for (ServerLevel lvl : ctx.getSource().getServer().getAllLevels()) {
                        repaired += repairShopsInLevel(lvl);
                    }
                    int finalRepaired = repaired;
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("economy.shop.repaired", finalRepaired).withStyle(ChatFormatting.GREEN),
                            true
                    );
                    return repaired;
                })
        );
    }

    /**
     * Runs its checks in order and returns 0 with a message at the first failure. The held item is
     * copied first, so the later setCount(1) never changes the stack in the player's hand.
     */
    private static int createShop(ServerPlayer player, int amount, int buyPrice, int sellPrice, boolean isAdmin) {
        ServerLevel level = player.serverLevel();
        ItemStack heldItem = player.getMainHandItem().copy();

        if (heldItem.isEmpty()) {
            player.sendSystemMessage(Component.translatable("economy.shop.hold_item").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Traces up to 5 blocks from the eye, ignoring fluids. The result is a block hit result
        // even on a miss, so the cast holds and a miss shows up as type MISS.
        BlockHitResult hitResult = (BlockHitResult) player.pick(5.0D, 0.0F, false);
        if (hitResult.getType() != HitResult.Type.BLOCK) {
            player.sendSystemMessage(Component.translatable("economy.shop.look_at_chest").withStyle(ChatFormatting.RED));
            return 0;
        }

        BlockPos targetPos = hitResult.getBlockPos();
        BlockEntity be = level.getBlockEntity(targetPos);

        if (!(be instanceof ChestBlockEntity)) {
            player.sendSystemMessage(Component.translatable("economy.shop.not_a_chest").withStyle(ChatFormatting.RED));
            return 0;
        }

        ShopData shopData = ShopData.get(level);
        // Refuses a chest that already has a registered shop at this position.
        if (shopData.findShop(level, targetPos) != null) {
            player.sendSystemMessage(Component.translatable("economy.shop.already_exists").withStyle(ChatFormatting.RED));
            return 0;
        }

        // For a ChestBlock, getContainer with the override flag returns the combined inventory of
        // a double chest, so both halves must be empty. Otherwise the chest block entity alone is
        // checked. A null container skips the emptiness check.
        BlockState state = level.getBlockState(targetPos);
        Container contents = state.getBlock() instanceof ChestBlock chestBlock
                ? ChestBlock.getContainer(chestBlock, state, level, targetPos, true)
                : (ChestBlockEntity) be;

        if (contents != null && !contents.isEmpty()) {
            player.sendSystemMessage(Component.translatable("economy.shop.chest_not_empty").withStyle(ChatFormatting.RED));
            return 0;
        }

        if (hasHopperBelow(level, targetPos, state)) {
            player.sendSystemMessage(Component.translatable("economy.shop.hopper_below").withStyle(ChatFormatting.RED));
            return 0;
        }

        // The stored template is always one item; the trade quantity is carried separately by
        // amount.
        heldItem.setCount(1);
        ShopData.Shop shop = new ShopData.Shop(
                heldItem,
                amount,
                buyPrice,
                sellPrice,
                targetPos,
                player.level().dimension().location().toString(),
                isAdmin ? ADMIN_UUID : player.getUUID(),
                isAdmin ? ADMIN_NAME : player.getScoreboardName()
        );

        // addShop signals rejection with IllegalArgumentException, whose message is shown to the
        // player. Other exceptions are not caught here.
        try {
            shopData.addShop(shop, level);
            player.sendSystemMessage(Component.translatable(isAdmin ? "economy.shop.created_admin" : "economy.shop.created", heldItem.getHoverName().copy(), buyPrice, sellPrice).withStyle(ChatFormatting.GREEN));
            if (debugMode) {
                player.sendSystemMessage(Component.translatable("economy.shop.debug_created", targetPos.toShortString()).withStyle(ChatFormatting.GRAY));
            }
            return 1;
        } catch (IllegalArgumentException e) {
            player.sendSystemMessage(Component.translatable("economy.shop.error", e.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Checks the block space under the chest, and also under its partner when it is a double
     * chest. For example, a double chest at x=0 with its partner at x=1 checks both (0,y-1) and
     * (1,y-1). Either a hopper block or any hopper minecart inside that one-block box counts.
     */
    private static boolean hasHopperBelow(ServerLevel level, BlockPos pos, BlockState state) {
        List<BlockPos> halves = new ArrayList<>(List.of(pos));
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            halves.add(pos.relative(ChestBlock.getConnectedDirection(state)));
        }
        for (BlockPos half : halves) {
            BlockPos below = half.below();
            if (level.getBlockState(below).is(Blocks.HOPPER)
                    || !level.getEntitiesOfClass(MinecartHopper.class, new AABB(below)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Running the command again overwrites the timestamp, which restarts the 15-second window.
     */
    private static int initiateRemoval(ServerPlayer player) {
        pendingRemovals.put(player.getUUID(), System.currentTimeMillis());
        player.sendSystemMessage(Component.translatable("economy.shop.remove_prompt").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * The comparison is strict. For a request at t=1000, a check at t=16000 (difference 15000) is
     * still pending, while a check at t=16001 expires it and removes the entry.
     */
    public static boolean isRemovalPending(UUID playerUUID) {
        Long timestamp = pendingRemovals.get(playerUUID);
        if (timestamp == null) return false;

        if (System.currentTimeMillis() - timestamp > REMOVAL_TIMEOUT) {
            pendingRemovals.remove(playerUUID);
            return false;
        }
        return true;
    }

    /**
     * Removing an absent UUID does nothing, so it is harmless to call this when no request exists.
     */
    public static void clearRemovalRequest(UUID playerUUID) {
        pendingRemovals.remove(playerUUID);
    }

    /**
     * Rewrites each registered shop's data into its chest's NBT through saveToChestNBT. A shop
     * whose position no longer holds a chest block entity is skipped and not counted. Debug
     * messages go to the server console, not to the player who ran the command.
     */
    private static int repairShopsInLevel(ServerLevel level) {
        ShopData shopData = ShopData.get(level);
        int repaired = 0;

        for (ShopData.Shop shop : shopData.getAllShops()) {
            BlockEntity be = level.getBlockEntity(shop.getPos());
            if (be instanceof ChestBlockEntity chest) {
                shop.saveToChestNBT(chest, level.registryAccess());
                repaired++;

                if (debugMode) {
                    level.getServer().sendSystemMessage(
                            Component.translatable("economy.shop.debug_repaired", shop.getPos().toShortString()).withStyle(ChatFormatting.GRAY)
                    );
                }
            }
        }

        return repaired;
    }
}
