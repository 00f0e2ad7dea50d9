/*
 * Guards shop chests registered in ShopData and runs buy and sell trades against them, all on the
 * server. The break, place, left-click and explosion handlers look up a shop at or next to the
 * affected position, and cancel the event unless canManage allows the player. A right-click
 * resolves the shop, throttles the player through the shared LAST_TRANSACTION map, validates the
 * stored configuration and then calls handleBuy or handleSell. Both trades run every check first.
 * Only then do they move items through the chest-backed Container and money through
 * EconomySavedData, which is marked dirty at the end.
 */
package net.Zennenix.Economy.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.Zennenix.Economy.Economy;
import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.ShopData;
import net.Zennenix.Economy.service.Delivery;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Event handler for shop-related events.
 * Handles shop protection, interaction, and explosions.
 */
@EventBusSubscriber(modid = "economy", bus = EventBusSubscriber.Bus.GAME)
public class ShopHandler {
    /** Cooldown period for transactions in milliseconds */
    private static final long TRANSACTION_COOLDOWN_MS = 500;

    /** Maximum allowed price for any shop transaction */
    private static final int MAX_PRICE = 10_000_000;

    /** Maximum allowed amount of items per transaction */
    private static final int MAX_ITEMS_PER_OP = 576;

    /** Tracks last transaction time for each player to prevent spam */
    private static final Map<UUID, Long> LAST_TRANSACTION = new ConcurrentHashMap<>();

    /**
     * Checks if a player is throttled from making transactions
     * @param player Player UUID to check
     * @return True if player is throttled, false otherwise
     */
    private static boolean isThrottled(UUID player) {
        // A click inside the cooldown returns true without updating the stored time, so the window
        // runs from the last accepted click. For example, a click accepted at 1000 ms is followed
        // by one rejected at 1400; a click at 1500 is accepted (1500 - 1000 is not below 500) and
        // stored.
        long now = System.currentTimeMillis();
        Long last = LAST_TRANSACTION.get(player);

        if (last != null && (now - last) < TRANSACTION_COOLDOWN_MS) {
            return true;
        }

        // The time is recorded only when the check passes. Entries are never removed in this
        // class, so the map holds one entry per player who has ever traded.
        LAST_TRANSACTION.put(player, now);
        return false;
    }

    private static boolean canManage(ServerPlayer player, ShopData.Shop shop) {
        // The owner can always manage their shop. Anyone else needs an admin shop plus permission
        // level 2, so operators get no management rights over regular player shops through this
        // check.
        if (shop.getOwnerUUID().equals(player.getUUID())) {
            return true;
        }

        return shop.isAdminShop() && player.hasPermissions(2);
    }

    /**
     * Prevents breaking shops and also prevents breaking the block below a shop
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only breaks in a server level by a server player are handled; any other breaker falls
        // through uncancelled.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        ShopData shopData = ShopData.get(level);
        ShopData.Shop shop = shopData.findShop(level, event.getPos());

        if (shop != null) {
            // The break is always cancelled, even for someone allowed to manage the shop. An
            // allowed removal deletes the shop record; it does not go through the block break.
            event.setCanceled(true);

            BlockPos shopPos = shop.getPos();

            if (canManage(player, shop)) {
                if (ShopCommand.isRemovalPending(player.getUUID())) {
                    // Removal is deferred to a server task instead of running inside the event.
                    // The pending removal request is cleared whether or not removeShop reports
                    // success.
                    level.getServer().execute(() -> {
                        if (ShopData.get(level).removeShop(shopPos, level)) {
                            player.sendSystemMessage(colored(Component.translatable("economy.shop.removed"), ChatFormatting.GREEN));
                        }
                        ShopCommand.clearRemovalRequest(player.getUUID());
                    });
                } else {
                    player.sendSystemMessage(colored(Component.translatable("economy.shop.remove_use"), ChatFormatting.RED));
                }
            } else if (shop.isAdminShop()) {
                player.sendSystemMessage(colored(Component.translatable("economy.shop.remove_admin_denied"), ChatFormatting.RED));
            } else {
                player.sendSystemMessage(colored(Component.translatable("economy.shop.remove_denied"), ChatFormatting.RED));
            }
            return;
        }

        // The block under a shop is protected too: findShop is queried one block up, and a
        // non-manager's break is refused.
        ShopData.Shop above = shopData.findShop(level, event.getPos().above());
        if (above != null && !canManage(player, above)) {
            event.setCanceled(true);
            player.sendSystemMessage(colored(Component.translatable("economy.shop.below_denied"), ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ShopData shopData = ShopData.get(level);
        BlockPos placed = event.getPos();

        // The same check applies to placing: a non-manager cannot put a block into the position
        // directly beneath a shop.
        ShopData.Shop above = shopData.findShop(level, placed.above());
        if (above != null && !canManage(player, above)) {
            event.setCanceled(true);
            player.sendSystemMessage(colored(Component.translatable("economy.shop.below_denied"), ChatFormatting.RED));
            return;
        }

        // Only blocks that expose an item handler capability at the placed position are checked
        // against their neighbours, so ordinary blocks may sit beside a shop.
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, placed, null) == null) return;

        // If any of the six adjacent positions holds a shop the player cannot manage, the
        // placement is cancelled. Other players therefore cannot set an item-handling block
        // against someone else's shop.
        for (Direction direction : Direction.values()) {
            ShopData.Shop shop = shopData.findShop(level, placed.relative(direction));
            if (shop != null && !canManage(player, shop)) {
                event.setCanceled(true);
                player.sendSystemMessage(colored(Component.translatable("economy.shop.place_denied"), ChatFormatting.RED));
                return;
            }
        }
    }

    /**
     * Handles right-click (buy) and shift+right-click (sell); the owner of a
     * non-admin shop may shift+right-click to open the chest.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // SERVER ONLY
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        ShopData shopData = ShopData.get(level);
        ShopData.Shop shop = shopData.findShop(level, event.getPos());

        // --- 1) Shop Check ---
        if (shop == null) {
            return;
        }

        BlockPos shopPos = shop.getPos();
        // A shop with an empty item cannot trade, so its record is dropped on first use and the
        // click passes through uncancelled.
        if (shop.getItem().isEmpty()) {
            Economy.LOGGER.error("Invalid shop detected at {}! Removing...", shopPos);
            shopData.removeShop(shopPos, level);
            return;
        }

        boolean isShiftClick = player.isShiftKeyDown();
        boolean isOwner = player.getUUID().equals(shop.getOwnerUUID());
        boolean isAdminShop = shop.isAdminShop();

        // Returning before the cancellation lets the owner of a non-admin shop open the chest with
        // a shift-click. Admin shop owners and everyone else go on to trade.
        if (isOwner && !isAdminShop && isShiftClick) {
            if (level.getBlockEntity(shopPos) instanceof ChestBlockEntity) {
                return;
            }
        }

        // From here the interaction is cancelled with FAIL, so the chest never opens on a trading
        // click. This also holds for the off-hand event and for a throttled click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);

        // Right-click fires once per hand. Trading only on the main hand keeps one click from
        // running two transactions.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        // The throttle comes after the hand check, so the off-hand event does not use up the
        // cooldown.
        if (isThrottled(player.getUUID())) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.transaction_wait"), ChatFormatting.RED));
            return;
        }

        // --- 2) Data Retrieval ---
        if (!(level.getBlockEntity(shopPos) instanceof ChestBlockEntity chest)) {
            return;
        }
        // stock is where items are counted and moved. chest is still passed along because the shop
        // marker is stored in its persistent data.
        Container stock = stockOf(level, shopPos, chest);

        // --- 3) Data Validation ---
        if (!validateShopData(shop)) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.invalid_data"), ChatFormatting.RED));
            shopData.removeShop(shopPos, level);
            return;
        }

        // --- 4) Shop Actions (Buy/Sell) ---
        boolean canBuy = shop.getBuyPrice() > 0;
        boolean canSell = shop.getSellPrice() > 0;

        if (canBuy && canSell) {
            if (isShiftClick) { handleSell(player, shop, chest, stock); }
            else {
                handleBuy(player, shop, chest, stock);
            }
        } else if (canBuy) {
            handleBuy(player, shop, chest, stock);
        } else if (canSell) {
            if (isShiftClick) { handleSell(player, shop, chest, stock); }
            else player.sendSystemMessage(colored(Component.translatable("economy.shop.shift_to_sell"), ChatFormatting.YELLOW));
        }
    }

    /**
     * Protection: only players who can manage a shop may left-click it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = (ServerLevel) event.getLevel();

        ShopData.Shop shop = ShopData.get(level).findShop(level, event.getPos());
        if (shop == null || canManage(player, shop)) return;

        event.setCanceled(true);
        if (shop.isAdminShop()) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.modify_admin_denied"), ChatFormatting.RED));
        } else {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.modify_owner_only"), ChatFormatting.RED));
        }
    }

    /**
     * Prevents explosions from breaking shops
     * @param event The explosion event
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        ShopData shopData = ShopData.get(level);
        if (shopData.getShopCount() == 0) return;

        event.getAffectedBlocks().removeIf(pos -> shopData.findShop(level, pos) != null);
    }

    /**
     * The item store of the shop: the combined inventory in case of a double chest,
     * otherwise the chest itself.
     */
    private static Container stockOf(ServerLevel level, BlockPos pos, ChestBlockEntity chest) {
        // With the final flag set to true, ChestBlock.getContainer returns the combined
        // double-chest inventory. A null result falls back to the single chest.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock chestBlock) {
            Container container = ChestBlock.getContainer(chestBlock, state, level, pos, true);
            if (container != null) return container;
        }
        return chest;
    }

    /**
     * Handles buy transactions in shops
     * @param player The player making the purchase
     * @param shop The shop being used
     * @param chest The shop's chest block entity
     */
    private static void handleBuy(ServerPlayer player, ShopData.Shop shop, ChestBlockEntity chest, Container stock) {
        if (shop == null || shop.getItem().isEmpty()) {
            Economy.LOGGER.error("Attempted to buy from invalid shop!");
            player.sendSystemMessage(colored(Component.translatable("economy.shop.invalid_shop"), ChatFormatting.RED));
            return;
        }

        // This marker check runs for admin shops as well, unlike in handleSell where it applies
        // only to player shops.
        if (!isShopNbtIntact(shop, chest)) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.data_mismatch"), ChatFormatting.RED));
            return;
        }

        // We check the amount + price before touching the money (MAX 576)
        if (!validateAmounts(shop)) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.invalid_config"), ChatFormatting.RED));
            return;
        }

        // The buyer's and the owner's balances come from the same EconomySavedData, so the single
        // setDirty call below persists both.
        EconomySavedData savedData = EconomySavedData.get(player.serverLevel());
        EconomyData playerData = savedData.getData(player.getUUID());

        int totalPrice = shop.getBuyPrice();
        boolean isAdminShop = shop.isAdminShop();

        // One click charges the full buy price for shop.getAmount() items. For example, a shop
        // offering 16 items for 100 needs a balance of at least 100 and delivers 16 items.
        if (playerData.getBalance() < totalPrice) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.not_enough_money", totalPrice), ChatFormatting.RED));
            return;
        }

        // Only player shops draw from stock and pay the owner. An admin shop hands out items
        // without touching its chest, and the buyer's money is credited to no one.
        if (!isAdminShop) {
            // WE SHRINK ONLY HERE (For normal shops)
            if (countItems(stock, shop.getItem()) < shop.getAmount()) {
                player.sendSystemMessage(colored(Component.translatable("economy.shop.not_enough_items_store"), ChatFormatting.RED));
                return;
            }

            // The count check above guarantees that takeItems finds the whole amount, even when it
            // is spread over several slots.
            takeItems(stock, shop.getItem(), shop.getAmount());
            savedData.getData(shop.getOwnerUUID()).deposit(totalPrice);
        }
        // For AdminShop, the stack remains untouched, but the player still pays.

        playerData.withdraw(totalPrice);
        savedData.setDirty();

        // The delivered stack is the shop item with its count set to the amount, which may be as
        // large as MAX_ITEMS_PER_OP.
        ItemStack bought = shop.getItem();
        bought.setCount(shop.getAmount()); // Use the count already validated above
        Delivery.giveOrDrop(player, bought);

        player.sendSystemMessage(createTransactionMessage(true, shop));
    }

    /**
     * Handles sell transactions in shops
     * @param player The player making the sale
     * @param shop The shop being used
     * @param chest The shop's chest block entity
     */
    private static void handleSell(ServerPlayer player, ShopData.Shop shop, ChestBlockEntity chest, Container stock) {
        // Every check runs before anything moves: amount limits, the player's items, and for
        // player shops the chest marker, chest space and owner balance. A refused sale therefore
        // leaves items and balances untouched.
        EconomySavedData savedData = EconomySavedData.get(player.serverLevel());
        EconomyData playerData = savedData.getData(player.getUUID());

        boolean isAdminShop = shop.isAdminShop();
        ItemStack item = shop.getItem();
        int totalPrice = shop.getSellPrice();

        if (!validateAmounts(shop)) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.invalid_config"), ChatFormatting.RED));
            return;
        }

        // Only the main inventory list is counted, so items in armour or off-hand slots do not
        // count toward the sale.
        if (countPlayerItems(player, item) < shop.getAmount()) {
            player.sendSystemMessage(colored(Component.translatable("economy.shop.not_enough_items"), ChatFormatting.RED));
            return;
        }

        EconomyData ownerData = null; // Variable to hold owner data if needed

        // Admin shops skip the marker, space and balance checks. The player's items are removed
        // and paid for without the chest or any owner being involved.
        if (!isAdminShop) {
            if (!isShopNbtIntact(shop, chest)) {
                player.sendSystemMessage(colored(Component.translatable("economy.shop.data_mismatch"), ChatFormatting.RED));
                return;
            }

            // We check the STOCK space
            if (freeSpace(stock, item) < shop.getAmount()) {
                player.sendSystemMessage(colored(Component.translatable("economy.shop.no_space_shop"), ChatFormatting.RED));
                return;
            }

            // We check the owner's balance
            ownerData = savedData.getData(shop.getOwnerUUID());
            if (ownerData.getBalance() < totalPrice) {
                player.sendSystemMessage(colored(Component.translatable("economy.shop.owner_not_enough_money"), ChatFormatting.RED));
                return;
            }
        }

        // --- EXECUTION STARTS HERE (All checks passed) ---
        // We remove the items ONLY HERE (once money and space are guaranteed)
        removeFromPlayerInventory(player, item, shop.getAmount());

        // ownerData is non-null only for player shops, which is how the admin case is told apart
        // at this point.
        if (ownerData != null) {
            // putItems returns the count that did not fit. Because freeSpace was checked first,
            // leftover is expected to be zero; any remainder is handed back to the seller.
            int leftover = putItems(stock, item, shop.getAmount());
            if (leftover > 0) {
                ItemStack back = item.copy();
                back.setCount(leftover);
                Delivery.giveOrDrop(player, back); // Should never happen thanks to freeSpace, but just in case
            }
            ownerData.withdraw(totalPrice);
        }

        playerData.deposit(totalPrice);
        savedData.setDirty(); // Save for the currency

        player.sendSystemMessage(createTransactionMessage(false, shop));
    }

    /**
     * The number of matching items stored in the container.
     */
    private static int countItems(Container container, ItemStack target) {
        // Matching requires the same item and the same data components, so a renamed or enchanted
        // copy is not counted as the shop item.
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, target)) total += stack.getCount();
        }
        return total;
    }

    private static int countPlayerItems(ServerPlayer player, ItemStack target) {
        int total = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (ItemStack.isSameItemSameComponents(stack, target)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Space available in the store for this item (how many more can you put in it).
     */
    private static int freeSpace(Container container, ItemStack target) {
        // Each empty slot offers the smaller of the item's and the container's stack limit, and
        // each matching stack offers its unused room. For example, with a limit of 64, two empty
        // slots and one stack of 50 give 64 + 64 + 14 = 142.
        int max = Math.min(target.getMaxStackSize(), container.getMaxStackSize());
        int space = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) space += max;
            else if (ItemStack.isSameItemSameComponents(stack, target)) space += Math.max(0, max - stack.getCount());
        }
        return space;
    }

    private static void takeItems(Container container, ItemStack target, int amount) {
        // Shrinks matching stacks in slot order until the amount is taken. If fewer items exist,
        // it removes what is there, so callers check countItems first.
        int remaining = amount;
        for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = container.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, target)) {
                int remove = Math.min(stack.getCount(), remaining);
                stack.shrink(remove);
                container.setItem(i, stack);
                remaining -= remove;
            }
        }
        container.setChanged();
    }

    /**
     * Puts items into the shop.
     * @return The EXCESS amount (number of items that did not fit).
     */
    private static int putItems(Container container, ItemStack target, int amount) {
        // Existing matching stacks are topped up before any empty slot is used. For example, 100
        // items with one stack of 40 and a limit of 64 add 24 to that stack, then place 64 and 12
        // in two empty slots.
        int max = Math.min(target.getMaxStackSize(), container.getMaxStackSize());
        int remaining = amount;

        // 1. Fill existing stacks
        for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
            int add = Math.min(max - stack.getCount(), remaining);
            if (add > 0) {
                // The stack is grown in place without setItem; the setChanged call at the end
                // marks the container as modified.
                stack.grow(add);
                remaining -= add;
            }
        }

        // 2. Fill empty slots
        for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
            if (container.getItem(i).isEmpty()) {
                int add = Math.min(max, remaining);
                // Each new slot gets its own copy of the shop item, so no two slots share one
                // ItemStack instance.
                ItemStack placed = target.copy();
                placed.setCount(add);
                container.setItem(i, placed);
                remaining -= add;
            }
        }

        container.setChanged();
        return remaining;
    }

    /**
     * Removes items from the player's inventory.
     * @param player Player to remove items from
     * @param target Item to remove
     * @param amount Amount to remove
     */
    private static void removeFromPlayerInventory(ServerPlayer player, ItemStack target, int amount) {
        // Shrinks matching stacks of the main inventory in place, in list order, until the amount
        // is gone.
        int remaining = amount;

        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) break;

            if (ItemStack.isSameItemSameComponents(stack, target)) {
                int remove = Math.min(stack.getCount(), remaining);
                stack.shrink(remove);
                remaining -= remove;
            }
        }
    }

    /**
     * Validates shop data for consistency.
     * @param shop Shop to validate
     * @return True if shop data is valid, false otherwise
     */
    private static boolean validateShopData(ShopData.Shop shop) {
        // Adds a non-negative check on both prices to validateAmounts. An amount of 0 or 577, or a
        // price above 10,000,000, also fails.
        return shop.getBuyPrice() >= 0 &&
                shop.getSellPrice() >= 0 &&
                validateAmounts(shop);
    }

    /**
     * Validates the item amounts and prices of a shop.
     * @param shop Shop to validate
     * @return True if amounts are valid, false otherwise
     */
    private static boolean validateAmounts(ShopData.Shop shop) {
        // The amount must lie between 1 and MAX_ITEMS_PER_OP, and neither price may exceed
        // MAX_PRICE. Negative prices are rejected in validateShopData instead.
        return shop.getAmount() > 0 && shop.getAmount() <= MAX_ITEMS_PER_OP &&
                shop.getBuyPrice() <= MAX_PRICE && shop.getSellPrice() <= MAX_PRICE;
    }

    /**
     * Checks that the chest still carries the shop marker and, if an owner
     * name is stored on it, that it matches the shop's owner.
     */
    private static boolean isShopNbtIntact(ShopData.Shop shop, ChestBlockEntity chest) {
        // Only the EconomyShop key is required. When ShopOwnerName is absent or empty, the owner
        // check is skipped; otherwise the name must equal the shop's owner name exactly.
        CompoundTag data = chest.getPersistentData();
        if (!data.contains("EconomyShop")) return false;

        String ownerName = data.getString("ShopOwnerName");
        return ownerName.isEmpty() || ownerName.equals(shop.getOwnerName());
    }

    /**
     * Creates a formatted transaction message for the player
     * @param isBuy Whether this is a buy transaction (true) or sell (false)
     * @param shop The shop involved in the transaction
     * @return Formatted message component
     */
    private static Component createTransactionMessage(boolean isBuy, ShopData.Shop shop) {
        // A buy shows the buy price as a red negative and a sell shows the sell price as a green
        // positive; for example, a buy at 250 renders "-250$". The translation receives the
        // amount, the item name and the price as its three arguments.
        ChatFormatting priceColor = isBuy ? ChatFormatting.RED : ChatFormatting.GREEN;
        ChatFormatting prefixColor = isBuy ? ChatFormatting.GREEN : ChatFormatting.GOLD;

        String priceText = (isBuy ? "-" + shop.getBuyPrice() : "+" + shop.getSellPrice()) + "$";

        Component amountComponent = Component.literal(shop.getAmount() + "x ").withStyle(ChatFormatting.AQUA);
        Component itemComponent = shop.getItem().getHoverName().copy();
        Component priceComponent = Component.literal(priceText).withStyle(priceColor);

        return Component.translatable(isBuy
                        ? "economy.shop.transaction.buy"
                        : "economy.shop.transaction.sell",
                amountComponent, itemComponent, priceComponent
        ).withStyle(prefixColor);
    }

    /**
     * The component is copied before styling, so the one passed in is not changed.
     */
    private static Component colored(Component text, ChatFormatting color) {
        return text.copy().withStyle(color);
    }
}
