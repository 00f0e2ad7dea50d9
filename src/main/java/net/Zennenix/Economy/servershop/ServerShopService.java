/*
 * Keeps one shared server shop definition for the running world, loads it from a JSON file in the
 * world folder, and offers lookups, admin edits and buy/sell transactions on it. Every public
 * method is synchronized on the singleton and reaches ensureLoaded, either directly or through
 * isEnabled, so the file is read lazily once onServerStarting has set the path. Edits go to
 * ServerShopRepository, which returns an error key or null. A null result marks the state dirty so
 * that saveInternal writes it on save or shutdown. Buy and sell check the config, the offer's
 * mode, its price and its item before moving any money or items.
 */
package net.Zennenix.Economy.servershop;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;

import net.Zennenix.Economy.EconomyConfig;
import net.Zennenix.Economy.service.Delivery;
import net.Zennenix.Economy.service.EconomyService;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public final class ServerShopService {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ServerShopService INSTANCE = new ServerShopService();

    private static final String FILE_NAME = "server-shop.json";

    /**
     * Starts as an empty definition and is replaced whole on every load, on a failed load and on
     * shutdown.
     */
    private ServerShopRepository repository = new ServerShopRepository(new ServerShopDefinition());
    private Path filePath;
    /**
     * Set true after any load that had a path, even a failed one, so ensureLoaded doesn't re-read
     * a broken file on every call.
     */
    private boolean loaded;
    /**
     * True only after a successful mutation; saveInternal skips writing while this is false and
     * the file already exists.
     */
    private boolean dirty;

    private ServerShopService() {
    }

    public static ServerShopService get() {
        return INSTANCE;
    }

    // --- Lifecycle ---------------------------------------------------------

    public synchronized void onServerStarting(MinecraftServer server) {
        // The file sits in the world's root folder, so each world keeps its own shop.
        filePath = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        loadInternal();
    }

    /**
     * Saves before clearing the path, because saveInternal returns early once filePath is null;
     * the reset makes the next start load fresh, possibly from another world.
     */
    public synchronized void onServerStopping() {
        saveInternal();
        filePath = null;
        loaded = false;
        dirty = false;
        repository = new ServerShopRepository(new ServerShopDefinition());
    }

    // --- Enabled -----------------------------------------------------------

    public synchronized boolean isEnabled() {
        // Triggers the lazy load as a side effect, although the returned value comes only from the
        // config.
        ensureLoaded();
        return EconomyConfig.isServerShopEnabled();
    }

    // --- Persistence -------------------------------------------------------

    public synchronized void reload() {
        // Re-reads from disk and discards unsaved edits, since loadInternal clears dirty.
        loadInternal();
    }

    public synchronized void save() {
        // Writes only if something changed or the file is missing.
        saveInternal();
    }

    // --- Lookup (delegates, ensures loaded) --------------------------------

    public synchronized ServerShopDefinition snapshot() {
        ensureLoaded();
        return repository.getDefinition();
    }

    public synchronized List<ServerShopNode> entries(String path) {
        ensureLoaded();
        return repository.entries(path);
    }

    public synchronized Optional<ServerShopNode> findNode(String path) {
        ensureLoaded();
        return repository.findNode(path);
    }

    public synchronized Optional<ServerShopCategoryNode> findCategory(String path) {
        ensureLoaded();
        return repository.findCategory(path);
    }

    // --- Opening -----------------------------------------------------------

    public synchronized void openRootMenu(ServerPlayer player) {
        openMenu(player, "");
    }

    public synchronized void openMenu(ServerPlayer player, String path) {
        ensureLoaded();

        if (!isEnabled()) {
            player.sendSystemMessage(Component.translatable("economy.server_shop.disabled"));
            return;
        }

        // The root path normalizes to empty and has no node of its own, so the lookup is skipped
        // for it.
        String normalized = ServerShopPath.normalize(path);
        Optional<ServerShopNode> node = normalized.isEmpty()
                ? Optional.<ServerShopNode>empty()
                : repository.findNode(normalized);

        // The root uses the definition title; for example, "food" named "Food" gives "Food", and a
        // blank or missing name falls back to the definition title.
        Component title = normalized.isEmpty()
                ? Component.literal(repository.getDefinition().getTitle())
                : node
                        .map(shopNode -> shopNode.getDisplay().getName())
                        .filter(name -> !name.isBlank())
                        .map(Component::literal)
                        .orElseGet(() -> Component.literal(repository.getDefinition().getTitle()));

        // The menu factory captures the normalized path, so the container opens at that level.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new ServerShopMenu(containerId, inventory, normalized),
                title
        ));
    }

    // --- Mutations ---------------------------------------------------------

    public synchronized String addCategory(String parentPath, String id, int slot) {
        ensureLoaded();

        // The same pattern holds for every mutation: markDirty runs only on a null result, so a
        // rejected edit never schedules a save.
        String error = repository.addCategory(parentPath, id, slot);
        markDirty(error);
        return error;
    }

    public synchronized String addOffer(
            String parentPath,
            String id,
            int slot,
            ServerShopMode mode,
            ItemStack item,
            long buyPrice,
            long sellPrice
    ) {
        ensureLoaded();

        String error = repository.addOffer(parentPath, id, slot, mode, item, buyPrice, sellPrice);
        markDirty(error);
        return error;
    }

    public synchronized String moveNode(String path, int slot) {
        ensureLoaded();

        String error = repository.moveNode(path, slot);
        markDirty(error);
        return error;
    }

    public synchronized String removeNode(String path) {
        ensureLoaded();

        String error = repository.removeNode(path);
        markDirty(error);
        return error;
    }

    public synchronized String setIcon(String path, ItemStack item) {
        ensureLoaded();

        String error = repository.setIcon(path, item);
        markDirty(error);
        return error;
    }

    public synchronized String setName(String path, String name) {
        ensureLoaded();

        String error = repository.setName(path, name);
        markDirty(error);
        return error;
    }

    public synchronized String setLore(String path, List<String> lore) {
        ensureLoaded();

        String error = repository.setLore(path, lore);
        markDirty(error);
        return error;
    }

    public synchronized String clearLore(String path) {
        ensureLoaded();

        String error = repository.clearLore(path);
        markDirty(error);
        return error;
    }

    public synchronized String setBuyPrice(String path, long price) {
        ensureLoaded();

        String error = repository.setBuyPrice(path, price);
        markDirty(error);
        return error;
    }

    public synchronized String setSellPrice(String path, long price) {
        ensureLoaded();

        String error = repository.setSellPrice(path, price);
        markDirty(error);
        return error;
    }

    public synchronized String setMode(String path, ServerShopMode mode) {
        ensureLoaded();

        String error = repository.setMode(path, mode);
        markDirty(error);
        return error;
    }

    public synchronized String setAmount(String path, int amount) {
        ensureLoaded();

        String error = repository.setAmount(path, amount);
        markDirty(error);
        return error;
    }

    public synchronized ServerShopValidationResult validate() {
        ensureLoaded();
        // Only reports problems; it doesn't change the data or the dirty flag.
        return repository.validate();
    }

    // --- Transactions ------------------------------------------------------

    /**
     * Buys {@code offer} for {@code player}: withdraws the configured buy price first,
     * and only then delivers the item — never dropping items before payment.
     *
     * @return an error translation key, or {@code null} on success.
     */
    public synchronized String buy(ServerPlayer player, ServerShopOfferNode offer) {
        // isEnabled also performs the lazy load before the offer is inspected.
        if (!isEnabled()) {
            return "economy.server_shop.disabled";
        }

        if (offer == null) {
            return "economy.server_shop.offer_missing";
        }

        if (!offer.getMode().allowsBuy()) {
            return "economy.server_shop.buy_disabled";
        }

        // A zero or negative price means the offer cannot be bought.
        if (offer.getBuyPrice() <= 0L) {
            return "economy.server_shop.no_buy_price";
        }

        // The stack's count is the quantity handed over for one purchase.
        ItemStack stack = offer.getItem().toItemStack();

        if (stack.isEmpty()) {
            return "economy.server_shop.invalid_item";
        }

        // Payment first: deliver only once the player actually paid.
        if (!EconomyService.withdraw(player.serverLevel(), player.getUUID(), offer.getBuyPrice())) {
            return "economy.server_shop.not_enough_money";
        }

        // Runs only after withdraw returned true, so nothing is delivered unpaid.
        Delivery.giveOrDrop(player, stack);

        return null;
    }

    /**
     * Sells {@code offer} from {@code player}: removes the exact stack first, and only
     * then deposits the configured sell price.
     *
     * @return an error translation key, or {@code null} on success.
     */
    public synchronized String sell(ServerPlayer player, ServerShopOfferNode offer) {
        if (!isEnabled()) {
            return "economy.server_shop.disabled";
        }

        if (offer == null) {
            return "economy.server_shop.offer_missing";
        }

        if (!offer.getMode().allowsSell()) {
            return "economy.server_shop.sell_disabled";
        }

        if (offer.getSellPrice() <= 0L) {
            return "economy.server_shop.no_sell_price";
        }

        ItemStack target = offer.getItem().toItemStack();

        if (target.isEmpty()) {
            return "economy.server_shop.invalid_item";
        }

        // Verify the player has enough matching items before touching anything.
        if (countSellable(player, target) < target.getCount()) {
            return "economy.server_shop.not_enough_items";
        }

        // Remove first, then pay — never grant money before the items are gone.
        removeSellable(player, target, target.getCount());

        // Runs only after the items have been removed.
        EconomyService.deposit(player.serverLevel(), player.getUUID(), offer.getSellPrice());

        return null;
    }

    /**
     * Sums matching stacks by item and components, ignoring count, over the main inventory list
     * only; for example, stacks of 10 and 64 matching bread give 74.
     */
    private static int countSellable(ServerPlayer player, ItemStack target) {
        int total = 0;

        for (ItemStack stack : player.getInventory().items) {
            if (ItemStack.isSameItemSameComponents(stack, target)) {
                total += stack.getCount();
            }
        }

        return total;
    }

    /**
     * Shrinks matching stacks in place, in inventory order, until the amount is met; for example,
     * taking 16 from stacks of 10 and 64 leaves 0 and 58.
     */
    private static void removeSellable(ServerPlayer player, ItemStack target, int amount) {
        int remaining = amount;

        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) {
                break;
            }

            if (ItemStack.isSameItemSameComponents(stack, target)) {
                int removed = Math.min(stack.getCount(), remaining);
                stack.shrink(removed);
                remaining -= removed;
            }
        }

        // Flags the inventory as changed after the stacks were shrunk directly.
        player.getInventory().setChanged();
    }

    // --- I/O ---------------------------------------------------------------

    private void loadInternal() {
        // Before the server starts there is no path; loaded stays false, so a later call retries.
        if (filePath == null) {
            return;
        }

        try {
            if (Files.exists(filePath)) {
                String json = Files.readString(filePath);

                // A blank file yields an empty shop rather than a parse error.
                if (json == null || json.isBlank()) {
                    repository = new ServerShopRepository(new ServerShopDefinition());
                } else {
                    // Throws if the top level is not a JSON object; the catch below handles that.
                    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
                    repository = new ServerShopRepository(ServerShopJson.read(object));
                }
            } else {
                // First start: seed an example shop and write it immediately.
                repository = exampleShop();
                dirty = true;

                // Writes right away because the file is absent.
                saveInternal();
            }

            loaded = true;
            // Memory now matches disk, so no save is pending.
            dirty = false;

            // Validation errors are only logged; the shop stays loaded and usable.
            ServerShopValidationResult validation = repository.validate();

            if (!validation.isValid()) {
                LOGGER.warn("Server shop validation errors after load:\n{}", validation.toLogString());
            }

            LOGGER.info("Loaded server shop from {}", filePath);
        } catch (Exception exception) {
            LOGGER.error("Failed to load server shop from {}; the file is kept unchanged, a copy is saved as {}.broken",
                    filePath, FILE_NAME, exception);

            // The broken file remains in place, since with dirty false and the file present, a
            // shutdown save leaves it alone until a successful edit marks the state dirty.
            backupBrokenFile();

            repository = new ServerShopRepository(new ServerShopDefinition());
            loaded = true;
            dirty = false;
        }
    }

    private void backupBrokenFile() {
        try {
            Files.copy(filePath, filePath.resolveSibling(FILE_NAME + ".broken"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            LOGGER.error("Failed to back up {}", filePath, exception);
        }
    }

    /**
     * Builds one root category at slot 22 named Food with a bread icon and three 16-item offers;
     * for example, bread costs 48 to buy and pays 16 to sell. The error results are ignored.
     */
    private static ServerShopRepository exampleShop() {
        ServerShopRepository example = new ServerShopRepository(new ServerShopDefinition());

        example.addCategory("", "food", 22);
        example.setName("food", "Food");
        example.setIcon("food", new ItemStack(Items.BREAD));

        example.addOffer("food", "bread", 11, ServerShopMode.BUY_SELL,
                new ItemStack(Items.BREAD, 16), 48L, 16L);
        example.addOffer("food", "cooked_beef", 13, ServerShopMode.BUY_SELL,
                new ItemStack(Items.COOKED_BEEF, 16), 96L, 32L);
        example.addOffer("food", "apple", 15, ServerShopMode.BUY_SELL,
                new ItemStack(Items.APPLE, 16), 32L, 8L);

        return example;
    }

    /**
     * Serializes the whole definition and overwrites the file in one write.
     */
    private void saveInternal() {
        if (filePath == null) {
            return;
        }

        // Nothing changed and the file already exists.
        if (!dirty && Files.exists(filePath)) {
            return;
        }

        try {
            Files.createDirectories(filePath.getParent());

            String json = ServerShopJson.GSON.toJson(ServerShopJson.write(repository.getDefinition()));
            Files.writeString(filePath, json);

            // Cleared only on success; after an IOException dirty stays set, so a later save tries
            // again.
            dirty = false;
            LOGGER.info("Saved server shop to {}", filePath);
        } catch (IOException exception) {
            LOGGER.error("Failed to save server shop to {}", filePath, exception);
        }
    }

    private void ensureLoaded() {
        // Does nothing while loaded, so a load happens at most once per server start unless reload
        // is called.
        if (!loaded) {
            loadInternal();
        }
    }

    private void markDirty(String error) {
        // A null error means the repository accepted the edit.
        if (error == null) {
            dirty = true;
        }
    }
}
