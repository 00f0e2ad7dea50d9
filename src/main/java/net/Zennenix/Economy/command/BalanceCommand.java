/*
 * Registers /balance, which shows the calling player their own balance as green text, always
 * reading it from the saved data looked up through the overworld, whatever dimension the player is
 * in.
 */
package net.Zennenix.Economy.command;

import com.mojang.brigadier.CommandDispatcher;

import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class BalanceCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("balance")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    Entity entity = source.getEntity();

                    // Non-player sources such as the console or a command block skip this branch,
                    // get the player-only failure and return 0.
                    if (entity instanceof ServerPlayer player) {
                        ServerLevel level = player.getServer().overworld();
                        EconomySavedData data = EconomySavedData.get(level);

                        EconomyData econ = data.getData(player.getUUID());
                        long balance = econ.getBalance();

                        // The amount is built as its own component so that only the number is
                        // coloured; the translation key supplies the rest of the sentence.
                        Component amount = Component.literal("$" + balance)
                                .withStyle(ChatFormatting.GREEN);

                        player.sendSystemMessage(
                                Component.translatable("economy.balance.message", amount)
                        );

                        // A return value of 1 tells Brigadier the command succeeded; 0 below marks
                        // failure.
                        return 1;
                    }

                    source.sendFailure(Component.translatable("economy.command.player_only"));
                    return 0;
                })
        );
    }
}
