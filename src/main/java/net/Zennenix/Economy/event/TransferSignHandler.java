/*
 * Turns wall signs headed "[EconomyCraft]" into money-transfer points. A right-click reads the
 * receiver name from line two and the amount from line three, and the player must click a second
 * time, with the same details, inside a short window. The balance then moves through
 * EconomySavedData, and the sign is swapped for a pressed stone button. A private tick counter
 * drives the cooldowns, the confirmation expiry and a restore countdown that puts back the
 * original sign state and both text sides. Static maps keyed by player UUID or position hold all
 * of this, and a lock set lets only one interaction run per sign at a time.
 */
package net.Zennenix.Economy.event;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Registered on the game bus, so the static subscriber methods get the interaction, tick, stop and
 * break events without any instance.
 */
@EventBusSubscriber(
        modid = "economy",
        bus = EventBusSubscriber.Bus.GAME
)
public class TransferSignHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    // 配置常量
    public static class Config {
        /**
         * The header check compares line one case-insensitively against this string and against
         * the plain bracketed text.
         */
        public static final String SIGN_HEADER = "§a[EconomyCraft]";
        public static final int COOLDOWN_TICKS = 60; // 3秒冷却
        public static final int RESTORE_TIME_TICKS = 60; // 3秒后恢复
        /**
         * Cleanup runs whenever serverTicks is an exact multiple of this value.
         */
        public static final int CLEANUP_INTERVAL = 6000; // 5分钟清理一次
        /**
         * Must stay at least COOLDOWN_TICKS, or cleanup could drop a cooldown that is still
         * running.
         */
        public static final int MAX_COOLDOWN_AGE = 6000; // 5分钟冷却后过期
        public static final int MAX_TRANSFER = 1000000; // 最大转账金额
        /**
         * Example: a first click at tick 200 sets expiresAt to 300, and an identical second click
         * at tick 300 still passes, because confirmed tests with <=.
         */
        public static final int CONFIRM_TICKS = 100; // 确认窗口
        /**
         * matches() requires the whole trimmed second line to be 3 to 16 letters, digits or
         * underscores.
         */
        public static final Pattern PLAYER_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9_]{3,16}");
    }

    // 数据结构
    private static final Map<ResourceKey<Level>, Map<BlockPos, SignRestoreData>> dimensionRestoreQueue = new ConcurrentHashMap<>();
    /**
     * Holds the serverTicks value of the player's last successful transfer, not an expiry tick.
     */
    private static final Map<UUID, Integer> playerCooldowns = new ConcurrentHashMap<>();
    /**
     * Positions currently inside onRightClickBlock; Set.add returning false means another call
     * holds that position.
     */
    private static final Set<BlockPos> lockedSigns = ConcurrentHashMap.newKeySet();
    /**
     * At most one pending request per player, so clicking any other sign replaces it.
     */
    private static final Map<UUID, PendingConfirmation> pendingConfirmations = new ConcurrentHashMap<>();
    /**
     * Record equality compares all four parts, so a confirmation must match on dimension,
     * position, receiver name and amount.
     */
    private record TransferRequest(
            ResourceKey<Level> dimension,
            BlockPos pos,
            String receiver,
            int amount
    ) {}

    private record PendingConfirmation(TransferRequest request,
                                int expiresAt) {}

    /**
     * Counts only the ticks seen by onServerTick; it is static and not saved, so it starts at 0
     * whenever the class loads.
     */
    private static int serverTicks = 0;

    // 告示牌还原数据结构
    private static class SignRestoreData {
        public final BlockState originalState;
        public final SignText frontText;
        public final SignText backText;
        /**
         * Decremented once per tick by onServerTick; the sign is restored when it reaches 0.
         */
        public int remainingTicks;

        public SignRestoreData(BlockState state, SignText front, SignText back, int ticks) {
            this.originalState = state;
            this.frontText = front;
            this.backText = back;
            this.remainingTicks = ticks;
        }
    }

    // 事件处理
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side players go on, so the balance logic runs on the server alone.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Level level = event.getLevel();
        if (level.isClientSide()) return;

        BlockPos signPos = event.getPos();
        // Blocks without a sign entity return before any lock is taken, including a sign already
        // swapped for a button.
        if (!(level.getBlockEntity(signPos) instanceof SignBlockEntity sign)) return;

        // 锁定检查
        if (!lockedSigns.add(signPos)) {
            LOGGER.debug("Sign at {} is already processing", signPos);
            return;
        }
        // The finally block releases the lock even if processing throws, so one failed click
        // cannot block the sign for good.
        try {
            processSignInteraction(player, level, signPos, sign, event);
        } finally {
            lockedSigns.remove(signPos);
        }
    }

    private static void processSignInteraction(ServerPlayer player,
                                               Level level,
                                               BlockPos signPos,
                                               SignBlockEntity sign,
                                               PlayerInteractEvent.RightClickBlock event) {
        // The cooldown is checked before the header, so during a cooldown a click on any sign gets
        // the cooldown message.
        if (isOnCooldown(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("economy.transfer.cooldown")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        SignText frontText = sign.getFrontText();
        // getString drops styling, so the comparison sees only the plain characters of line one.
        String header = frontText.getMessage(0, false).getString(); // 第一行

        // 只处理包含EconomyCraft标识的牌子
        if (!header.equalsIgnoreCase(Config.SIGN_HEADER) &&
                !header.equalsIgnoreCase("[EconomyCraft]")) {
            return;
        }
        // A transfer sign's click ends here, so vanilla sign handling (the editor, dyes) does not run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // 自动添加格式（如果需要）
        if (!header.startsWith("§a")) {
            // setMessage returns a new SignText with only line one replaced; frontText keeps the
            // old object, but lines two and three read from it below are the same.
            Component greenHeader = Component.literal("[EconomyCraft]")
                    .withStyle(ChatFormatting.GREEN);
            SignText newFrontText = frontText.setMessage(0, greenHeader);
            // 更新告示牌内容
            sign.setText(newFrontText, true);
            // 标记为已更改
            sign.setChanged();
            // 发送更新包到客户端（仅在服务端）
            level.sendBlockUpdated(signPos, level.getBlockState(signPos), level.getBlockState(signPos), 3);
        }
        // ========== 墙上告示牌检查 ==========
        BlockState signState = level.getBlockState(signPos);
        // Only wall signs are accepted; this check comes after the possible header recolour.
        if (!(signState.getBlock() instanceof WallSignBlock)) {
            player.sendSystemMessage(Component.translatable("economy.transfer.wall_sign_only")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        String receiverName = frontText.getMessage(1, false).getString().trim(); // 第二行
        String amountStr = frontText.getMessage(2, false).getString().trim();    // 第三行

        // validateInput sends its own error message; once it returns true, the parseInt below
        // cannot throw.
        if (!validateInput(player, receiverName, amountStr)) return;

        int amount = Integer.parseInt(amountStr);
        // The receiver must be online under that exact name; offline players count as not found.
        ServerPlayer receiver = player.getServer().getPlayerList().getPlayerByName(receiverName);

        if (receiver == null) {
            player.sendSystemMessage(Component.translatable("economy.transfer.player_not_found", receiverName).withStyle(ChatFormatting.RED));
            return;
        }

        // The first click stores the request and shows the confirm prompt; only an identical
        // second click inside the window goes on.
        if (!confirmed(player, level, signPos, receiverName, amount)) {
            player.sendSystemMessage(Component.translatable("economy.transfer.confirm", amount, receiver.getScoreboardName()).withStyle(ChatFormatting.YELLOW));
            return;
        }

        // On failure processTransfer has already messaged the sender, and no cooldown is recorded.
        if (!processTransfer(player, receiver, amount)) return;
        transformSignToButton(level, signPos, sign);
        player.sendSystemMessage(Component.translatable("economy.transfer.completed")
                .withStyle(ChatFormatting.GREEN));
    }

    /**
     * The earlier entry is always removed, so one confirmation can't be reused. Example: click at
     * 200 stores expiresAt 300 and returns false; an identical click at 250 returns true and
     * leaves nothing pending, so a third click starts over. pos.immutable() keeps the stored key
     * from changing afterwards.
     */
    private static boolean confirmed(ServerPlayer player, Level level, BlockPos pos, String receiver, int amount) {
        TransferRequest request = new TransferRequest(
                level.dimension(),
                pos.immutable(),
                receiver,
                amount
        );

        PendingConfirmation previous = pendingConfirmations.remove(player.getUUID());
        if (previous != null && previous.request().equals(request) && serverTicks <= previous.expiresAt()) {
            return true;
        }

        pendingConfirmations.put(player.getUUID(), new PendingConfirmation(
                request,
                serverTicks + Config.CONFIRM_TICKS
        ));
        return false;
    }


    /**
     * Checks run in order: empty lines, name pattern, then number range. "0" fails the positive
     * check, "1000001" fails the maximum, and "abc" or "99999999999" throw NumberFormatException.
     */
    private static boolean validateInput(ServerPlayer player,
                                         String name,
                                         String amount) {
        if (name.isEmpty() || amount.isEmpty()) {
            player.sendSystemMessage(Component.translatable("economy.transfer.invalid_format")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (!Config.PLAYER_NAME_PATTERN.matcher(name).matches()) {
            player.sendSystemMessage(Component.translatable("economy.transfer.invalid_name")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        try {
            int value = Integer.parseInt(amount);
            if (value <= 0) {
                player.sendSystemMessage(Component.translatable("economy.transfer.amount_positive")
                        .withStyle(ChatFormatting.RED));
                return false;
            }
            if (value > Config.MAX_TRANSFER) {
                player.sendSystemMessage(Component.translatable("economy.transfer.max_transfer", Config.MAX_TRANSFER)
                        .withStyle(ChatFormatting.RED));
                return false;
            }
        } catch (NumberFormatException e) {
            player.sendSystemMessage(Component.translatable("economy.transfer.invalid_number")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    // 冷却检查
    private static boolean isOnCooldown(UUID playerId) {
        // Example: lastUse 100; at tick 159 the difference 59 is under 60, so the player is still
        // on cooldown; from tick 160 they are free.
        Integer lastUse = playerCooldowns.get(playerId);
        return lastUse != null && (serverTicks - lastUse < Config.COOLDOWN_TICKS);
    }

    // 转账处理
    private static boolean processTransfer(ServerPlayer sender,
                                           ServerPlayer receiver,
                                           int amount) {
        ServerLevel level = sender.serverLevel();
        EconomySavedData economyData = EconomySavedData.get(level);
        EconomyData senderData = economyData.getData(sender.getUUID());
        boolean isSelfTransfer = sender.getUUID().equals(receiver.getUUID());
        // The balance is checked before anything changes, so a failed check leaves both accounts
        // as they were.
        if (senderData.getBalance() < amount) {
            sender.sendSystemMessage(Component.translatable("economy.transfer.insufficient", amount, senderData.getBalance())
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Sending to oneself withdraws and deposits the same amount on the same record: the
        // balance ends unchanged, but the cooldown is still set.
        if (isSelfTransfer) {
            // 自转账：先扣除再存入
            senderData.withdraw(amount);
            senderData.deposit(amount);
            // Marks the saved data as changed so the new balances get written out.
            economyData.setDirty();

            sender.sendSystemMessage(Component.translatable("economy.transfer.self_test", amount, senderData.getBalance())
                    .withStyle(ChatFormatting.YELLOW));
        } else {
            EconomyData receiverData = economyData.getData(receiver.getUUID());

            // 转账操作
            senderData.withdraw(amount);
            receiverData.deposit(amount);
            economyData.setDirty();

            // 通知玩家
            sender.sendSystemMessage(
                    Component.translatable("economy.transfer.sent", amount, receiver.getScoreboardName(), senderData.getBalance())
                            .withStyle(ChatFormatting.GREEN)
            );
            receiver.sendSystemMessage(
                    Component.translatable("economy.transfer.received", amount, sender.getScoreboardName(), receiverData.getBalance())
                            .withStyle(ChatFormatting.GREEN)
            );
        }

        // 记录冷却
        playerCooldowns.put(sender.getUUID(), serverTicks);
        return true;
    }

    // 告示牌转换为按钮
    private static void transformSignToButton(Level level, BlockPos pos, SignBlockEntity sign) {
        // The state is captured before replacement so restoreSign can put back the exact sign
        // state, facing included.
        BlockState original = level.getBlockState(pos);
        ResourceKey<Level> dimension = level.dimension();

        // 创建按钮状态
        BlockState buttonState = createButtonState(original);

        // 调试输出
        LOGGER.info("Transforming sign at {} to button with state: {}", pos, buttonState);

        // 替换方块
        level.setBlock(pos, buttonState, 3);

        // 更新相邻方块
        for (Direction dir : Direction.values()) {
            // Each adjacent position and its own neighbours are told about the new button.
            BlockPos neighborPos = pos.relative(dir);
            level.updateNeighborsAt(neighborPos, buttonState.getBlock());
            level.neighborChanged(neighborPos, buttonState.getBlock(), pos);
        }

        // 播放按钮音效
        level.playSound(null,
                pos,
                SoundEvents.STONE_BUTTON_CLICK_ON,
                SoundSource.BLOCKS,
                0.3F,
                0.6F
        );
        // 添加到恢复队列
        SignRestoreData restoreData = new SignRestoreData(
                original,
                sign.getFrontText(),
                sign.getBackText(),
                Config.RESTORE_TIME_TICKS
        );
        // The position now holds a button with no sign entity, so clicks there return early until
        // this entry is restored. The saved texts include any green header written earlier on the
        // same sign entity.
        dimensionRestoreQueue.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>())
                .put(pos, restoreData);
    }

    private static BlockState createButtonState(BlockState signState) {
        // Wall signs carry HORIZONTAL_FACING; the button copies it so it sits against the same
        // wall.
        Direction facing = signState.getValue(BlockStateProperties.HORIZONTAL_FACING);
        AttachFace attachFace;

        if (signState.getBlock() instanceof WallSignBlock) {
            attachFace = AttachFace.WALL;
        } else {
            // 通用告示牌 → 落地按钮
            attachFace = AttachFace.FLOOR;
        }
        return Blocks.STONE_BUTTON.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(ButtonBlock.POWERED, true)
                .setValue(BlockStateProperties.ATTACH_FACE, attachFace);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // serverTicks advances once per server tick, also while the server runs behind.
        serverTicks++;

        // 还原逻辑
        dimensionRestoreQueue.forEach((dimKey, dimensionQueue) -> {
            // Entries are removed through the iterator before restoreSign runs, so each one is
            // restored only once.
            Iterator<Map.Entry<BlockPos, SignRestoreData>> it = dimensionQueue.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, SignRestoreData> entry = it.next();
                SignRestoreData data = entry.getValue();

                // With RESTORE_TIME_TICKS at 60, the restore happens on the 60th tick after the
                // swap.
                if (--data.remainingTicks <= 0) {
                    it.remove();
                    restoreSign(event.getServer(), dimKey, entry.getKey(), data);
                }
            }
        });

        // 定期清理过期数据
        if (serverTicks % Config.CLEANUP_INTERVAL == 0) {
            // Example at tick 12000: an entry from tick 5999 is dropped (age 6001 > 6000), while
            // one from tick 6000 stays.
            playerCooldowns.entrySet().removeIf(entry ->
                    (serverTicks - entry.getValue()) > Config.MAX_COOLDOWN_AGE
            );
            // Only confirmations past their expiry are dropped; open windows are kept.
            pendingConfirmations.values().removeIf(pending ->
                    serverTicks > pending.expiresAt()
            );
        }
    }


    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // On stopping, every queued sign is restored at once, whatever its remaining ticks, so no
        // transfer button stays in the world.
        dimensionRestoreQueue.forEach((dimension, queue) -> {
            queue.forEach((pos, data) ->
                    restoreSign(event.getServer(), dimension, pos, data)
            );
            queue.clear();
        });
    }

    private static void restoreSign(MinecraftServer server,
                                    ResourceKey<Level> dimension,
                                    BlockPos pos,
                                    SignRestoreData data) {
        // An unknown dimension skips the restore; the queue entry has already been removed by the
        // caller.
        ServerLevel level = server.getLevel(dimension);
        if (level == null) return;

        // 恢复方块
        level.setBlock(pos, data.originalState, 3);

        // 恢复文本
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            // true writes the front side, false the back.
            sign.setText(data.frontText, true);
            sign.setText(data.backText, false);
            sign.setChanged();
        }

        // 更新相邻方块
        level.updateNeighborsAt(pos, data.originalState.getBlock());
        // 播放按钮音效
        level.playSound(null,
                pos,
                SoundEvents.STONE_BUTTON_CLICK_OFF,
                SoundSource.BLOCKS,
                0.3F,
                0.5F
        );
    }


    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaking a queued button drops its restore entry, so the sign doesn't reappear later;
        // the lock on that position is released too.
        BlockPos pos = event.getPos();

        // 清理恢复队列
        ResourceKey<Level> dimension = getDimensionKey(event.getLevel());
        if (dimension != null && dimensionRestoreQueue.containsKey(dimension)) {
            if (dimensionRestoreQueue.get(dimension).remove(pos) != null) {
                LOGGER.debug("Removed sign from queue at {}", pos);
            }
        }
        // 释放锁
        lockedSigns.remove(pos);
    }


    private static ResourceKey<Level> getDimensionKey(LevelAccessor levelAccessor) {
        // BreakEvent supplies a LevelAccessor; only a ServerLevel yields a dimension key, and null
        // leaves the queue untouched.
        if (levelAccessor instanceof ServerLevel serverLevel) {
            return serverLevel.dimension();
        }
        return null;
    }

    /**
     * True while the position is a swapped-in button waiting to be restored.
     */
    public static boolean isActiveTransferSign(Level level, BlockPos pos) {
        ResourceKey<Level> dimension = level.dimension();
        return dimensionRestoreQueue
                .getOrDefault(dimension, Collections.emptyMap())
                .containsKey(pos);
    }
}
