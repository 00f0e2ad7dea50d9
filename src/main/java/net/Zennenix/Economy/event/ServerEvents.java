/*
 * Pays each online player a periodic reward. A per-player tick counter, held only in memory,
 * triggers a claim every CLAIM_INTERVAL_TICKS, and the claim is recorded in saved EconomyData
 * subject to a daily limit. When the limit is reached, a yellow action-bar notice is shown, and
 * lastLimitNotification keeps later blocked claims to at most one notice per calendar day. Both
 * maps are keyed by UUID and cleared on logout, so the interval restarts from zero after each
 * login.
 */
package net.Zennenix.Economy.event;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.UUID;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerEvents {

    private static final HashMap<UUID, Integer> playerTickCounter = new HashMap<>();
    /**
     * Date of the last limit notice per player, used to suppress repeats within the same day.
     */
    private static final HashMap<UUID, LocalDate> lastLimitNotification = new HashMap<>();

    public static void onPlayerTick(PlayerTickEvent.Post event) {

        var playerEntity = event.getEntity();

        if (!playerEntity.level().isClientSide() && playerEntity instanceof ServerPlayer player) {

            UUID uuid = playerEntity.getUUID();

            // With an interval of 1200, the 1200th tick enters the branch and stores 0, so the
            // next attempt comes 1200 ticks later. This reset happens even when the amount is zero
            // or the limit blocks the claim.
            int ticks = playerTickCounter.getOrDefault(uuid, 0) + 1;

            if (ticks >= EconomyConfig.CLAIM_INTERVAL_TICKS) {
                ticks = 0;

                final int claimAmount = EconomyConfig.CONFIG.CLAIM_AMOUNT.get();

                // A non-positive amount turns off both the rewards and the limit notices.
                if (claimAmount > 0) {

                    EconomySavedData data = EconomySavedData.get(player.serverLevel());

                    EconomyData econ = data.getData(uuid);

                    final int dailyClaimLimit = EconomyConfig.CONFIG.DAILY_CLAIM_LIMIT.get();

                    if (econ.canClaimToday(dailyClaimLimit)) {

                        econ.deposit(claimAmount);

                        econ.markClaimed();

                        // Marks the saved data as changed so the deposit and claim count are
                        // written with the world.
                        data.setDirty();

                        MutableComponent msg = Component.translatable("economy.reward.received", claimAmount)
                                .withStyle(ChatFormatting.GREEN);

                        // Passing true shows the message on the action bar rather than in chat.
                        player.displayClientMessage(msg, true);

                        // Equality means this claim was the one that reached the limit, so the
                        // notice is sent at once and recorded for today. That record stops
                        // checkAndSendLimitMessage from repeating it on the next blocked interval.
                        if(econ.getDailyClaimCount() == dailyClaimLimit) sendLimitMessage(player, dailyClaimLimit);

                    } else {
                        checkAndSendLimitMessage(player, econ, dailyClaimLimit);
                    }
                }
            }

            playerTickCounter.put(uuid, ticks);
        }
    }

    private static void sendLimitMessage(ServerPlayer player, int dailyLimit) {
        UUID uuid = player.getUUID();

        // LocalDate.now() uses the system default time zone, so a day here follows the server's
        // clock.
        lastLimitNotification.put(uuid, LocalDate.now());

        MutableComponent limitMsg = Component.translatable("economy.reward.limit_reached", dailyLimit)
                .withStyle(style -> style.withColor(ChatFormatting.YELLOW).withItalic(true));

        player.displayClientMessage(limitMsg, true);
    }

    private static void checkAndSendLimitMessage(ServerPlayer player, EconomyData econ, int dailyLimit) {
        UUID uuid = player.getUUID();
        LocalDate today = LocalDate.now();

        // get yields null for a player with no notice yet, and equals(null) is false, so the first
        // blocked interval at or over the limit always notifies.
        if(econ.getDailyClaimCount() >= dailyLimit && !today.equals(lastLimitNotification.get(uuid))) {
            sendLimitMessage(player, dailyLimit);
        }
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            // A player who relogs on the same day can see the limit notice again, because their
            // date entry is gone.
            playerTickCounter.remove(uuid);
            lastLimitNotification.remove(uuid);
        }
    }
}
