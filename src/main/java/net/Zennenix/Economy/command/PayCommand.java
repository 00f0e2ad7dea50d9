/*
 * Registers /pay <target> <amount>, which moves currency from the calling player to another online
 * player, with an optional tax. The full amount is checked against the sender's balance and
 * withdrawn from it, while the target receives the amount minus the fee; this code does not
 * deposit the fee anywhere. The tax settings are read from the live config values each time the
 * command runs. Balances come from EconomySavedData looked up through the sender's current level.
 */
package net.Zennenix.Economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PayCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pay")
                .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(context -> {
                                    // getPlayerOrException throws for non-player sources, and
                                    // Brigadier reports that exception as a command error.
                                    ServerPlayer sender = context.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(context, "target");
                                    long amount = LongArgumentType.getLong(context, "amount");

                                    // A reference comparison is enough here because both lookups
                                    // return the server's single entity for a given player.
                                    if (sender == target) {
                                        context.getSource().sendFailure(
                                                Component.translatable("economy.pay.self")
                                                        .withStyle(ChatFormatting.RED)
                                        );
                                        return 0;
                                    }

                                    ServerLevel level = sender.serverLevel();
                                    EconomySavedData data = EconomySavedData.get(level);

                                    EconomyData senderData = data.getData(sender.getUUID());
                                    EconomyData targetData = data.getData(target.getUUID());

                                    // These are read directly from the config values rather than
                                    // from cached statics, so a reloaded config applies from the
                                    // next payment on.
                                    boolean taxEnabled = EconomyConfig.CONFIG.PAY_TAX_ENABLED.get();
                                    double taxPercent = EconomyConfig.CONFIG.PAY_TAX_PERCENT.get();

                                    long fee = 0L;
                                    if (taxEnabled && taxPercent > 0.0) {
                                        // Worked example: 250 at 2.0% gives floor(5.0) = 5, and
                                        // the target receives 245. For 49, floor(0.98) = 0, so
                                        // there is no fee and the untaxed messages are sent.
                                        fee = (long) Math.floor(amount * (taxPercent / 100.0));
                                        // The clamps keep the fee within 0 to amount: at 100% the
                                        // fee equals the amount and the target receives 0. For
                                        // very large amounts, the double product can round above
                                        // the exact value, and the upper clamp catches that.
                                        if (fee < 0L) {
                                            fee = 0L;
                                        } else if (fee > amount) {
                                            fee = amount;
                                        }
                                    }

                                    long amountToReceive = amount - fee;

                                    // The check uses the full amount because the sender pays the
                                    // fee as well; a balance exactly equal to the amount is
                                    // allowed and leaves 0.
                                    if (senderData.getBalance() >= amount) {
                                        senderData.withdraw(amount);
                                        targetData.deposit(amountToReceive);
                                        // The withdrawal and the deposit change the record objects
                                        // in place, and setDirty then marks the saved data so both
                                        // changes are written.
                                        data.setDirty();

                                        Component amountComponent = Component.literal(amount + "$")
                                                .withStyle(ChatFormatting.GOLD);
                                        Component receiveComponent = Component.literal(amountToReceive + "$")
                                                .withStyle(ChatFormatting.GOLD);
                                        Component feeComponent = Component.literal(fee + "$")
                                                .withStyle(ChatFormatting.GOLD);

                                        Component targetName = target.getDisplayName().copy()
                                                .withStyle(ChatFormatting.GREEN);
                                        Component senderName = sender.getDisplayName().copy()
                                                .withStyle(ChatFormatting.GREEN);

                                        // A non-zero fee selects the messages that name the tax; a
                                        // zero fee, whether from small amounts or a disabled tax,
                                        // uses the plain messages.
                                        if (fee > 0) {
                                            sender.sendSystemMessage(
                                                    Component.translatable("economy.pay.sent_tax", amountComponent, targetName, feeComponent)
                                            );
                                            target.sendSystemMessage(
                                                    Component.translatable("economy.pay.received_tax", receiveComponent, senderName, feeComponent)
                                            );
                                        } else {
                                            sender.sendSystemMessage(
                                                    Component.translatable("economy.pay.sent", amountComponent, targetName)
                                            );
                                            target.sendSystemMessage(
                                                    Component.translatable("economy.pay.received", receiveComponent, senderName)
                                            );
                                        }

                                        return 1;
                                    } else {
                                        // When funds are short, neither balance changes and the
                                        // data is not marked dirty.
                                        context.getSource().sendFailure(
                                                Component.translatable("economy.pay.not_enough")
                                                        .withStyle(ChatFormatting.RED)
                                        );
                                        return 0;
                                    }
                                })
                        )
                )
        );
    }
}
