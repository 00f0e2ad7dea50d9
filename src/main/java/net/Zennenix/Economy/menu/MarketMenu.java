/*
 * Server-side 9x6 chest menu that shows one page of market listings from MarketData above the
 * player's inventory, optionally filtered to the viewer's own listings. Each listing slot is
 * paired with the listing's id in listingIds, so a click finds the id and reads the live listing
 * again before acting. Market slots never move items: the filter and arrow slots open a new menu
 * for another filter or page, and a listing slot buys, takes back or returns the listing. Items
 * reach players only through Delivery.giveOrDrop.
 */
package net.Zennenix.Economy.menu;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.data.MarketData;
import net.Zennenix.Economy.service.Delivery;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class MarketMenu extends AbstractContainerMenu {

    private static final int MARKET_ROWS = 6;
    private static final int MARKET_COLUMNS = 9;
    private static final int MARKET_SLOT_COUNT = MARKET_ROWS * MARKET_COLUMNS;
    /**
     * The filter sits at the end of the top row (slot 8), and the arrows take the last two slots
     * of the bottom row, 52 and 53.
     */
    private static final int FILTER_SLOT = 8;
    private static final int NAV_PREV_SLOT = MARKET_SLOT_COUNT - 2;
    private static final int NAV_NEXT_SLOT = MARKET_SLOT_COUNT - 1;
    /**
     * Holds 51 indices, the 54 market slots minus the three control slots, so each page shows up
     * to 51 listings.
     */
    private static final List<Integer> LISTING_SLOT_INDICES = buildListingSlotIndices();

    private final SimpleContainer listingContainer;
    private final ServerLevel level;
    private final int page;
    private final boolean showOnlyMine;
    private final UUID viewerId;

    /**
     * Parallel to container slots 0..53: holds a listing id where one is shown, and null for empty
     * and control slots.
     */
    private final List<UUID> listingIds = new ArrayList<>(MARKET_SLOT_COUNT);

    public static Component buildTitle(int page) {
        // Pages below 1 are treated as page 1, which gets the plain title; later pages get the
        // numbered title.
        int safePage = Math.max(1, page);
        if (safePage > 1) {
            return Component.translatable("economy.market.title_page", safePage);
        } else {
            return Component.translatable("economy.market.title");
        }
    }

    public MarketMenu(int containerId, Inventory playerInventory, ServerLevel level, int page) {
        this(containerId, playerInventory, level, page, false);
    }

    public MarketMenu(int containerId, Inventory playerInventory, ServerLevel level, int page, boolean showOnlyMine) {
        super(MenuType.GENERIC_9x6, containerId);
        this.level = level;
        this.page = Math.max(1, page);
        this.showOnlyMine = showOnlyMine;
        this.viewerId = playerInventory.player.getUUID();

        // Market slots are added first, so menu ids 0..53 are the market and 54..89 are the player
        // inventory (27 main slots, then 9 hotbar slots).
        this.listingContainer = new SimpleContainer(MARKET_SLOT_COUNT);
        addMarketSlots();
        addPlayerInventorySlots(playerInventory);
        // Filling runs last because it writes into the container whose slots were just added.
        refreshListings();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ids outside the market range, including the player's own inventory and negative ids,
        // keep the default click handling.
        if (slotId < 0 || slotId >= MARKET_SLOT_COUNT) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        // Only plain pickup clicks on market slots do anything; shift, swap, drag and other click
        // types are ignored, so displayed items can't be pulled out.
        if (clickType != ClickType.PICKUP) {
            return;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (!EconomyConfig.isMarketEnabled()) {
            serverPlayer.sendSystemMessage(Component.translatable("economy.market.disabled").withStyle(ChatFormatting.RED));
            return;
        }

        // Control slots are handled before purchase; their listingIds entries are null, so they
        // would never reach a listing anyway.
        if (handleControlClick(slotId, serverPlayer)) {
            return;
        }

        attemptPurchase(slotId, serverPlayer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Cancela o Shift+Click para impedir mover item da sua mochila para a vitrine do mercado
        return ItemStack.EMPTY;
    }

    private void clearSlot(int slotId) {
        // Blanks both the id and the shown item, then broadcastChanges sends the change to the
        // client at once instead of waiting for the next sync.
        listingIds.set(slotId, null);
        listingContainer.setItem(slotId, ItemStack.EMPTY);
        broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    private void addMarketSlots() {
        int index = 0;
        for (int row = 0; row < MARKET_ROWS; row++) {
            for (int col = 0; col < MARKET_COLUMNS; col++) {
                // Slots sit on an 18-pixel grid, and the container index matches the menu slot id
                // 0..53.
                addSlot(new MarketSlot(this.listingContainer, index, 8 + col * 18, 18 + row * 18));
                index++;
            }
        }
    }

    private void addPlayerInventorySlots(Inventory playerInventory) {
        int startY = 139;

        // Inventário Principal
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 are the main inventory; the hotbar, indices 0..8,
                // is added after it.
                int slotIndex = col + row * 9 + 9;
                addSlot(new Slot(playerInventory, slotIndex, 8 + col * 18, startY + row * 18));
            }
        }

        // Hotbar
        int hotbarY = startY + 58;
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, hotbarY));
        }
    }

    private void refreshListings() {
        // Every slot is reset first, so ids and items left over from earlier contents can't remain
        // in slots this page doesn't fill.
        listingIds.clear();
        for (int i = 0; i < MARKET_SLOT_COUNT; i++) {
            listingIds.add(null);
            listingContainer.setItem(i, ItemStack.EMPTY);
        }

        List<MarketData.Listing> listings = getFilteredListings();

        int listingSlots = LISTING_SLOT_INDICES.size();
        // Pages hold 51 listings each, so page 3 starts at filtered index 102 and shows indices
        // 102 through 152.
        int startIndex = (page - 1) * listingSlots;

        for (int slotIndex = 0; slotIndex < listingSlots; slotIndex++) {
            int listingIndex = startIndex + slotIndex;
            if (listingIndex >= listings.size()) break;

            MarketData.Listing listing = listings.get(listingIndex);
            int targetSlot = LISTING_SLOT_INDICES.get(slotIndex);
            listingIds.set(targetSlot, listing.getId());
            listingContainer.setItem(targetSlot, buildDisplayItem(listing));
        }

        listingContainer.setItem(FILTER_SLOT, buildFilterItem());

        boolean hasPrev = page > 1;
        // With 120 listings, page 2 (start 51) has a next page because 120 > 102, and page 3
        // (start 102) doesn't because 120 ≤ 153.
        boolean hasNext = listings.size() > startIndex + listingSlots;

        listingContainer.setItem(NAV_PREV_SLOT, buildNavigationItem("economy.market.nav.prev", hasPrev));
        listingContainer.setItem(NAV_NEXT_SLOT, buildNavigationItem("economy.market.nav.next", hasNext));

        slotsChanged(listingContainer);
    }

    private ItemStack buildDisplayItem(MarketData.Listing listing) {
        // Name and lore are set on a copy, so the changes stay on the shown stack and don't reach
        // the stored listing.
        ItemStack display = listing.getItem();

        // Fixa o nome original do item como nome personalizado
        Component baseName = display.getHoverName();
        display.set(DataComponents.CUSTOM_NAME, baseName.copy());

        List<Component> loreLines = new ArrayList<>();
        ItemLore existingLore = display.get(DataComponents.LORE);
        // Lore the item already had is kept, followed by a blank separator line before the market
        // lines.
        if (existingLore != null && !existingLore.lines().isEmpty()) {
            loreLines.addAll(existingLore.lines());
            loreLines.add(Component.empty());
        }

        loreLines.add(Component.translatable("economy.market.lore.listed_by",
                        Component.literal(listing.getSellerName()).withStyle(ChatFormatting.WHITE))
                .withStyle(ChatFormatting.GRAY));
        loreLines.add(Component.translatable("economy.market.lore.price",
                        Component.literal(formatPrice(listing.getPrice()) + "$").withStyle(ChatFormatting.GREEN))
                .withStyle(ChatFormatting.GRAY));

        loreLines.add(Component.empty());
        loreLines.add(Component.translatable("economy.market.lore.expires_in",
                        Component.literal(formatRemainingTime(listing)).withStyle(ChatFormatting.YELLOW))
                .withStyle(ChatFormatting.GRAY));

        display.set(DataComponents.LORE, new ItemLore(loreLines));
        return display;
    }

    private ItemStack buildNavigationItem(String labelKey, boolean enabled) {
        ItemStack stack = new ItemStack(enabled ? Items.ARROW : Items.GRAY_STAINED_GLASS_PANE);
        MutableComponent name = Component.translatable(labelKey)
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY);
        stack.set(DataComponents.CUSTOM_NAME, name);
        return stack;
    }

    private ItemStack buildFilterItem() {
        ItemStack stack = new ItemStack(showOnlyMine ? Items.WRITABLE_BOOK : Items.BOOK);
        MutableComponent name = Component.translatable("economy.market.filter")
                .withStyle(showOnlyMine ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        stack.set(DataComponents.CUSTOM_NAME, name);

        return stack;
    }

    private boolean handleControlClick(int slotId, ServerPlayer player) {
        // Returns true for every control slot even when nothing opens, so a disabled arrow takes
        // the click instead of passing it to attemptPurchase.
        if (!EconomyConfig.isMarketEnabled()) {
            return true;
        }
        if (slotId == FILTER_SLOT) {
            openPage(player, 1, !showOnlyMine);
            return true;
        }
        if (slotId == NAV_PREV_SLOT) {
            if (page > 1) {
                openPage(player, page - 1, showOnlyMine);
            }
            return true;
        }
        if (slotId == NAV_NEXT_SLOT) {
            if (hasNextPage()) {
                openPage(player, page + 1, showOnlyMine);
            }
            return true;
        }
        return false;
    }

    private boolean hasNextPage() {
        // Listings are read again at click time, so the count reflects listings added since the
        // menu opened; for example, 52 listings on page 1 gives 52 > 51, a next page.
        int totalListings = getFilteredListings().size();
        return totalListings > (page * LISTING_SLOT_INDICES.size());
    }

    private void openPage(ServerPlayer player, int targetPage, boolean showOnlyMine) {
        int safePage = Math.max(1, targetPage);
        // Asking for the current page and filter does nothing; otherwise a new MarketMenu replaces
        // this one and loads its own listings. Switching the filter always goes back to page 1.
        if (safePage == this.page && showOnlyMine == this.showOnlyMine) {
            return;
        }

        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new MarketMenu(id, inv, this.level, safePage, showOnlyMine),
                buildTitle(safePage)
        ));
    }

    private void attemptPurchase(int slotId, ServerPlayer buyer) {
        if (!EconomyConfig.isMarketEnabled()) {
            buyer.sendSystemMessage(Component.translatable("economy.market.disabled").withStyle(ChatFormatting.RED));
            return;
        }
        if (slotId < 0 || slotId >= listingIds.size()) {
            return;
        }

        // The id comes from listingIds rather than the shown stack, and the listing is then looked
        // up again in MarketData, so what happens depends on the listing's current state.
        UUID listingId = listingIds.get(slotId);
        if (listingId == null) {
            return;
        }

        MarketData marketData = MarketData.get(this.level);
        MarketData.Listing listing = marketData.getListing(listingId);
        // The listing is no longer in MarketData, for example because it was already bought or
        // taken back, so the slot is just cleared.
        if (listing == null) {
            clearSlot(slotId);
            buyer.sendSystemMessage(Component.translatable("economy.market.offer_missing").withStyle(ChatFormatting.RED));
            return;
        }

        // An expired listing is removed before its item is returned, so a second click finds no
        // listing and can't return the item twice.
        if (listing.isExpired(System.currentTimeMillis())) {
            marketData.removeListing(listingId);
            ItemStack expiredItem = listing.getItem();

            // Tenta devolver pro Seller na hora se ele estiver online
            ServerPlayer seller = level.getServer().getPlayerList().getPlayer(listing.getSellerId());
            if (seller != null) {
                Delivery.giveOrDrop(seller, expiredItem);
                seller.sendSystemMessage(Component.translatable("economy.market.listing_expired_returned", expiredItem.getHoverName().copy()).withStyle(ChatFormatting.YELLOW));
            } else {
                // Se ele tiver offline, salva na fila de devoluções
                marketData.queueReturn(listing.getSellerId(), expiredItem);
            }

            clearSlot(slotId);
            buyer.sendSystemMessage(Component.translatable("economy.market.offer_expired").withStyle(ChatFormatting.RED));
            return;
        }

        // Clicar na própria oferta a remove e devolve o item
        if (listing.getSellerId().equals(buyer.getUUID())) {
            marketData.removeListing(listingId);
            ItemStack returnedItem = listing.getItem();
            Delivery.giveOrDrop(buyer, returnedItem);
            clearSlot(slotId);
            buyer.sendSystemMessage(Component.translatable("economy.market.listing_removed_returned", returnedItem.getHoverName().copy()).withStyle(ChatFormatting.YELLOW));
            return;
        }

        EconomySavedData savedData = EconomySavedData.get(this.level);
        EconomyData buyerData = savedData.getData(buyer.getUUID());
        long price = listing.getPrice();

        // Running out of funds is reported with the formatted price; a false result from withdraw
        // is handled separately below and also stops the purchase.
        if (buyerData.getBalance() < price) {
            buyer.sendSystemMessage(Component.translatable("economy.market.not_enough_money", formatPrice(price)).withStyle(ChatFormatting.RED));
            return;
        }

        if (!buyerData.withdraw(price)) {
            buyer.sendSystemMessage(Component.translatable("economy.market.payment_failed").withStyle(ChatFormatting.RED));
            return;
        }

        // The seller's account is looked up by id, so it is credited even when the seller is
        // offline; setDirty follows both balance changes so they get saved.
        EconomyData sellerData = savedData.getData(listing.getSellerId());
        sellerData.deposit(price);
        savedData.setDirty();

        // The listing is removed and the item delivered only after payment succeeded; if any check
        // fails earlier, the listing stays in place.
        marketData.removeListing(listingId);
        clearSlot(slotId);

        ItemStack item = listing.getItem();
        Delivery.giveOrDrop(buyer, item);

        buyer.sendSystemMessage(Component.translatable("economy.market.bought",
                        item.getHoverName().copy(),
                        Component.literal(formatPrice(price) + "$").withStyle(ChatFormatting.GOLD))
                .withStyle(ChatFormatting.GREEN));

        // The sold message reaches the seller only if online; the money was already deposited
        // either way.
        ServerPlayer seller = level.getServer().getPlayerList().getPlayer(listing.getSellerId());
        if (seller != null) {
            seller.sendSystemMessage(Component.translatable("economy.market.sold",
                            item.getHoverName().copy(),
                            Component.literal(formatPrice(price) + "$").withStyle(ChatFormatting.GOLD))
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    private List<MarketData.Listing> getFilteredListings() {
        MarketData data = MarketData.get(this.level);
        List<MarketData.Listing> listings = new ArrayList<>();
        for (MarketData.Listing listing : data.getListings()) {
            // With the filter on, only the viewer's listings pass, and the order stays as
            // MarketData returns it.
            if (showOnlyMine && !listing.getSellerId().equals(viewerId)) {
                continue;
            }
            listings.add(listing);
        }
        return listings;
    }

    private String formatPrice(long price) {
        // US integer formatting groups thousands with commas, so 1234567 becomes "1,234,567".
        NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.US);
        return formatter.format(price);
    }

    private String formatRemainingTime(MarketData.Listing listing) {
        long remainingMs = listing.getExpiresAt() - System.currentTimeMillis();
        if (remainingMs <= 0) {
            return "0m";
        }

        // For example, 93,780,000 ms gives 1563 minutes, which is 1 day, 2 hours (123/60) and 3
        // minutes, shown as "1d 2h"; minutes are dropped once days appear, and anything under a
        // minute shows "0m".
        long totalMinutes = remainingMs / 60000;
        long days = totalMinutes / 1440;
        long hours = (totalMinutes % 1440) / 60;
        long minutes = totalMinutes % 60;

        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            return minutes + "m";
        }
    }

    private static class MarketSlot extends Slot {
        public MarketSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Refusing every placement covers paths that don't go through the clicked override,
            // such as other clients' placement logic.
            return false; // Impede completamente de soltar itens fisicamente nas vitrines
        }
    }

    private static List<Integer> buildListingSlotIndices() {
        // Indices are built in row order, skipping the three control slots, and the list is
        // unmodifiable because every menu shares this static list.
        List<Integer> indices = new ArrayList<>(MARKET_SLOT_COUNT - 3);
        for (int row = 0; row < MARKET_ROWS; row++) {
            for (int col = 0; col < MARKET_COLUMNS; col++) {
                int slotIndex = row * MARKET_COLUMNS + col;
                if (slotIndex == FILTER_SLOT || slotIndex == NAV_PREV_SLOT || slotIndex == NAV_NEXT_SLOT) {
                    continue;
                }
                indices.add(slotIndex);
            }
        }
        return Collections.unmodifiableList(indices);
    }
}
