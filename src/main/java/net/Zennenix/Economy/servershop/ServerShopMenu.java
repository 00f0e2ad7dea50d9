/*
 * Presents one level of the shop tree, chosen by a normalized path, as a 6-row chest grid above
 * the player's own inventory, and turns grid clicks into navigation or trades. The constructor
 * fills the grid once from ServerShopService entries for that path, recording in slotPaths the
 * child path behind each occupied slot. A click looks that path up again through the service. It
 * then opens a child or parent menu for categories and the back arrow, or asks the service to buy
 * or sell for offers and reports the returned error or a success message in chat.
 */
package net.Zennenix.Economy.servershop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Container menu for server shop rendering and interaction.
 */
public class ServerShopMenu extends AbstractContainerMenu {
    /**
     * Menu slot ids 0 to 53 are the shop grid because these slots are added first; the player
     * inventory follows at ids 54 and up.
     */
    private static final int GRID_SIZE = 54;
    /**
     * Slot 49 is row 5, column 4, the middle of the bottom grid row; in any sub-path it is
     * reserved for the back arrow.
     */
    private static final int BACK_SLOT = 49;

    private final SimpleContainer container;
    private final String path;
    /**
     * Maps a grid slot to the full path of the node shown there; slots absent from the map are
     * empty, and clicks on them do nothing.
     */
    private final Map<Integer, String> slotPaths;

    /**
     * Slots must be added before refreshContents fills them, and the path is normalized first
     * because whether it is empty decides if a back arrow is shown.
     */
    public ServerShopMenu(int containerId, Inventory playerInventory, String path) {
        super(MenuType.GENERIC_9x6, containerId);
        this.container = new SimpleContainer(GRID_SIZE);
        this.slotPaths = new HashMap<>();
        this.path = ServerShopPath.normalize(path);
        addGridSlots();
        addPlayerInventory(playerInventory);
        refreshContents();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < GRID_SIZE && player instanceof ServerPlayer serverPlayer) {
            if (clickType == ClickType.PICKUP) {
                handleGridClick(slotId, button, clickType, serverPlayer);
            }
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    private void addGridSlots() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int slot = row * 9 + col;
                addSlot(new Slot(container, slot, 8 + col * 18, 18 + row * 18));
            }
        }
    }

    /**
     * Main inventory rows use inventory indexes 9 to 35 (row 1, column 2 is 2 + 9 + 9 = 20), and
     * the hotbar uses indexes 0 to 8, drawn at y 197, which is 58 pixels below the first row.
     */
    private void addPlayerInventory(Inventory inventory) {
        int startY = 139;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int index = col + row * 9 + 9;
                addSlot(new Slot(inventory, index, 8 + col * 18, startY + row * 18));
            }
        }
        int hotbarY = startY + 58;
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, hotbarY));
        }
    }

    /**
     * Clears both the map and all 54 slots first so nothing from an earlier fill survives. Nodes
     * with slots outside 0 to 53 are not shown, and in a sub-path a node on slot 49 is hidden
     * behind the back arrow. If two nodes share a slot, the later one in the list replaces the
     * earlier in both the map and the grid.
     */
    private void refreshContents() {
        slotPaths.clear();
        for (int i = 0; i < GRID_SIZE; i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
        List<ServerShopNode> entries = ServerShopService.get().entries(path);
        for (ServerShopNode node : entries) {
            if (node.getSlot() >= 0 && node.getSlot() < GRID_SIZE) {
                if (!path.isEmpty() && node.getSlot() == BACK_SLOT) {
                    continue;
                }
                slotPaths.put(node.getSlot(), ServerShopPath.childPath(path, node.getId()));
                container.setItem(node.getSlot(), buildDisplayItem(node));
            }
        }
        if (!path.isEmpty()) {
            container.setItem(BACK_SLOT, buildBackItem());
        }
        // Tells the menu the container changed so the new items are picked up.
        slotsChanged(container);
    }

    private boolean handleGridClick(int slotId, int button, ClickType clickType, ServerPlayer player) {
        // The enabled check runs before anything else, so even the back arrow does nothing while
        // the shop is off.
        if (!ServerShopService.get().isEnabled()) {
            player.sendSystemMessage(Component.translatable("economy.server_shop.disabled")
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        if (!path.isEmpty() && slotId == BACK_SLOT) {
            ServerShopService.get().openMenu(player, ServerShopPath.parentPath(path));
            return true;
        }

        String targetPath = slotPaths.get(slotId);
        if (targetPath == null) {
            return true;
        }

        // The node is looked up again by path instead of being kept from the fill, so an entry
        // removed since the menu opened gives the missing-entry message rather than a stale trade.
        ServerShopNode node = ServerShopService.get().findNode(targetPath).orElse(null);
        if (node == null) {
            player.sendSystemMessage(Component.translatable("economy.server_shop.entry_missing")
                    .withStyle(ChatFormatting.RED));
            return true;
        }

        if (node instanceof ServerShopCategoryNode) {
            ServerShopService.get().openMenu(player, targetPath);
            return true;
        }
        if (node instanceof ServerShopOfferNode offer) {
            // Button 0 is a left click and buys, 1 is a right click and sells; the offer's mode
            // and prices are not checked here, so any such rule surfaces only as the service's
            // returned error.
            if (button == 0) {
                handleBuy(player, offer);
            } else if (button == 1) {
                handleSell(player, offer);
            } else {
                player.sendSystemMessage(Component.translatable("economy.server_shop.offer_use_clicks"));
            }
            return true;
        }
        return true;
    }

    /**
     * The service returns null on success or an error string, which toMessage shows as a
     * translation key or as literal text; the success message quotes the offer's item count, item
     * name and buy price, and handleSell mirrors this with the sell price.
     */
    private void handleBuy(ServerPlayer player, ServerShopOfferNode offer) {
        String error = ServerShopService.get().buy(player, offer);
        if (error != null) {
            player.sendSystemMessage(toMessage(error).copy().withStyle(ChatFormatting.RED));
            return;
        }
        ItemStack item = offer.getItem().toItemStack();
        player.sendSystemMessage(Component.translatable(
                "economy.server_shop.transaction.buy",
                offer.getItem().getCount(),
                item.getHoverName().copy(),
                offer.getBuyPrice()
        ).withStyle(ChatFormatting.GREEN));
    }

    private void handleSell(ServerPlayer player, ServerShopOfferNode offer) {
        String error = ServerShopService.get().sell(player, offer);
        if (error != null) {
            player.sendSystemMessage(toMessage(error).copy().withStyle(ChatFormatting.RED));
            return;
        }
        ItemStack item = offer.getItem().toItemStack();
        player.sendSystemMessage(Component.translatable(
                "economy.server_shop.transaction.sell",
                offer.getItem().getCount(),
                item.getHoverName().copy(),
                offer.getSellPrice()
        ).withStyle(ChatFormatting.GREEN));
    }

    /**
     * An icon whose stack comes out empty is shown as a barrier, and a blank display name falls
     * back to the node id. Lore is the configured lines in gray, one empty line, then category or
     * offer hints; buy and sell prices are listed only when above 0.
     */
    private ItemStack buildDisplayItem(ServerShopNode node) {
        ItemStack stack = node.getDisplay().toItemStack();
        if (stack.isEmpty()) {
            stack = new ItemStack(Items.BARRIER);
        }
        MutableComponent name = Component
                .literal(node.getDisplay().getName().isBlank() ? node.getId() : node.getDisplay().getName());
        stack.set(DataComponents.CUSTOM_NAME, name);

        List<Component> lore = new ArrayList<>();
        for (String line : node.getDisplay().getLore()) {
            lore.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
        lore.add(Component.empty());

        if (node instanceof ServerShopCategoryNode) {
            lore.add(Component.translatable("economy.server_shop.category_hint")
                    .withStyle(ChatFormatting.YELLOW));
        } else if (node instanceof ServerShopOfferNode offer) {
            ItemStack tradeItem = offer.getItem().toItemStack();
            if (!tradeItem.isEmpty()) {
                lore.add(Component.translatable(
                        "economy.server_shop.offer_item",
                        tradeItem.getHoverName().copy()
                ).withStyle(ChatFormatting.WHITE));
            }
            lore.add(Component.translatable("economy.server_shop.offer_buy_hint")
                    .withStyle(ChatFormatting.GREEN));
            lore.add(Component.translatable("economy.server_shop.offer_sell_hint")
                    .withStyle(ChatFormatting.AQUA));
            lore.add(Component.translatable("economy.server_shop.offer_mode", offer.getMode().toJsonName())
                    .withStyle(ChatFormatting.GRAY));
            if (offer.getBuyPrice() > 0) {
                lore.add(Component.translatable("economy.server_shop.buy_price", offer.getBuyPrice())
                        .withStyle(ChatFormatting.GREEN));
            }
            if (offer.getSellPrice() > 0) {
                lore.add(Component.translatable("economy.server_shop.sell_price", offer.getSellPrice())
                        .withStyle(ChatFormatting.GOLD));
            }
        }

        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    private ItemStack buildBackItem() {
        ItemStack stack = new ItemStack(Items.ARROW);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.translatable("economy.server_shop.back")
                        .withStyle(ChatFormatting.YELLOW));
        stack.set(DataComponents.LORE,
                new ItemLore(List.of(
                        Component.translatable("economy.server_shop.back_lore")
                                .withStyle(ChatFormatting.GRAY)
                )));
        return stack;
    }

    /**
     * Error strings beginning with economy. are treated as translation keys, as with
     * economy.server_shop.disabled; anything else is shown verbatim.
     */
    private Component toMessage(String value) {
        return value.startsWith("economy.")
                ? Component.translatable(value)
                : Component.literal(value);
    }

}
