/*
 * Registers the argument-free servershop command, which opens the shop's root menu for the player
 * who runs it. It refuses senders that are not players and, when the shop is disabled, sends the
 * player a notice instead of opening anything.
 */
package net.Zennenix.Economy.servershop.command;

import com.mojang.brigadier.CommandDispatcher;

import net.Zennenix.Economy.servershop.ServerShopService;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player facing server shop command root.
 */
public final class ServerShopCommand {
    private ServerShopCommand() {
    }

    /**
     * Register player command: /servershop
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("servershop")
                        .executes(ctx -> openRoot(ctx.getSource()))
        );
    }

    /**
     * Checks the sender before the enabled flag, so the console always gets the player-only
     * failure. The disabled notice goes out as a system message rather than a command failure, and
     * both refusals return 0.
     */
    private static int openRoot(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("economy.command.player_only"));
            return 0;
        }

        ServerShopService service = ServerShopService.get();
        if (!service.isEnabled()) {
            player.sendSystemMessage(Component.translatable("economy.server_shop.disabled"));
            return 0;
        }

        service.openRootMenu(player);
        return 1;
    }
}
