/*
 * Hands item stacks over to players. A copy goes into the inventory, so the caller's stack stays
 * as it was (callers still read its name for their messages), and whatever does not fit is
 * dropped at the player's feet instead of being lost.
 */
package net.Zennenix.Economy.service;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class Delivery {
    private Delivery() {
    }

    /**
     * Empty stacks are ignored. add shrinks the copy by what it stored, so a partly full inventory
     * drops only the remainder.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStack toDeliver = stack.copy();
        if (!player.getInventory().add(toDeliver)) {
            player.drop(toDeliver, false);
        }
    }
}
