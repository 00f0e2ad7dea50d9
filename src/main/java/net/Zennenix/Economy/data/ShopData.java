/*
 * Tracks chest shops for one level, keyed by block position, and keeps three copies in step: the
 * in-memory map saved as the economy_shops world data, each chest's own persistent data, and the
 * holograms shown through HologramManager. addShop writes all three. Removal drops the map entry
 * and hologram, and removeShop also clears the chest marker. Shop is an immutable listing that
 * loadFromChestNBT can rebuild from chest data alone, taking the owner from a stored UUID, the
 * name "Admin", an online player or a name-based UUID. Save and load turn the map into a list of
 * compounds and back, with fallbacks for older item layouts.
 */
package net.Zennenix.Economy.data;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.Zennenix.Economy.command.ShopCommand;
import net.Zennenix.Economy.hologram.HologramManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

public class ShopData extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String DATA_NAME = "shop_Data";

    /**
     * Immutable record of one shop: the item kind, an amount kept separately from the item, the
     * buy and sell prices, the chest position and dimension, and the owner's UUID and name.
     */
    public static class Shop {
        private final ItemStack item;
        private final int amount;
        private final int buyPrice;
        private final int sellPrice;
        private final BlockPos pos;
        private final String dimension;
        private final String ownerName;
        private final UUID ownerUUID;

        public Shop(ItemStack item, int amount, int buyPrice, int sellPrice,
                    BlockPos pos, String dimension, UUID ownerUUID, String ownerName) {
            // The stack is copied and forced to a count of 1, so item records only the kind and
            // amount carries the quantity. Later changes to the caller's stack cannot reach this
            // shop.
            this.item = item.copy();
            this.item.setCount(1);
            this.amount = amount;
            this.buyPrice = buyPrice;
            this.sellPrice = sellPrice;
            // immutable() stops a mutable position passed in from changing afterwards, which
            // matters because the position is the key in the shops map.
            this.pos = pos.immutable();
            this.dimension = dimension;
            this.ownerUUID = ownerUUID;
            this.ownerName = ownerName;
        }

        public boolean isAdminShop() {
            // Admin status depends only on the owner UUID, so a null owner is never admin.
            return ShopCommand.ADMIN_UUID.equals(ownerUUID);
        }

        public void saveToChestNBT(ChestBlockEntity chest, HolderLookup.Provider provider) {
            // These keys let loadFromChestNBT rebuild the shop from the chest alone. Only the
            // item's registry id is written, so data attached to the stack is not kept in the
            // chest.
            CompoundTag persistentData = chest.getPersistentData();

            // Save in our custom format, including the owner name
            persistentData.putString("EconomyShop", "true");
            persistentData.putString("ShopItem", BuiltInRegistries.ITEM.getKey(this.item.getItem()).toString());
            persistentData.putInt("ShopAmount", this.amount);
            persistentData.putInt("ShopBuyPrice", this.buyPrice);
            persistentData.putInt("ShopSellPrice", this.sellPrice);
            persistentData.putString("ShopOwnerName", this.ownerName);

            // When the owner is null, no ShopOwner is written here, and loadFromChestNBT then
            // falls back to the owner name.
            if (isAdminShop()) {
                persistentData.putUUID("ShopOwner", ShopCommand.ADMIN_UUID);
            } else if (ownerUUID != null) {
                persistentData.putUUID("ShopOwner", ownerUUID);
            }

            // Mark chest as changed to ensure NBT persists
            chest.setChanged();
        }

        /**
         * Returns null unless the EconomyShop marker equals "true" and every field passes its
         * check. Any exception while reading is logged and also gives null.
         */
        public static Shop loadFromChestNBT(ChestBlockEntity chest, BlockPos pos, String dimension) {
            CompoundTag persistentData = chest.getPersistentData();

            if (persistentData.contains("EconomyShop") && "true".equals(persistentData.getString("EconomyShop"))) {
                try {
                    String itemIdStr = persistentData.getString("ShopItem");
                    int amount = persistentData.getInt("ShopAmount");
                    int buyPrice = persistentData.getInt("ShopBuyPrice");
                    int sellPrice = persistentData.getInt("ShopSellPrice");
                    String ownerName = persistentData.getString("ShopOwnerName");

                    LOGGER.debug("Loading shop from NBT at {} - Item: {}, Amount: {}, Owner: {}",
                            pos, itemIdStr, amount, ownerName);

                    if (itemIdStr.isEmpty()) {
                        LOGGER.error("ShopItem is empty at {}", pos);
                        return null;
                    }

                    // A missing ShopAmount reads as 0, so it is rejected here along with negative
                    // amounts.
                    if (amount <= 0) {
                        LOGGER.error("Invalid amount {} at {}", amount, pos);
                        return null;
                    }

                    ResourceLocation itemId = ResourceLocation.tryParse(itemIdStr);
                    if (itemId == null) {
                        LOGGER.error("Invalid item ID format: {} at {}", itemIdStr, pos);
                        return null;
                    }

                    Item item = BuiltInRegistries.ITEM.get(itemId);
                    if (item == Items.AIR) {
                        LOGGER.error("Item not found: {} at {}", itemId, pos);
                        return null;
                    }

                    // The stack always has one item, since the Shop constructor would reduce it to
                    // one anyway.
                    ItemStack itemStack = new ItemStack(item, 1);
                    UUID owner = null;

                    if (persistentData.hasUUID("ShopOwner")) {
                        owner = persistentData.getUUID("ShopOwner");
                        LOGGER.debug("Loaded UUID from UUID format: {}", owner);
                        // Check if it's the admin UUID
                        if (ShopCommand.ADMIN_UUID.equals(owner)) {
                            LOGGER.debug("Admin shop detected at {}", pos);
                        }
                    } else if (persistentData.contains("ShopOwner", Tag.TAG_INT_ARRAY)) {
                        // Int array form, converted to a UUID
                        int[] uuidInts = persistentData.getIntArray("ShopOwner");
                        // The first two ints form the high long and the last two the low long.
                        // Masking with 0xFFFFFFFFL stops sign extension: with uuidInts[1] = -1,
                        // only 0x00000000FFFFFFFF is OR-ed in instead of all 64 bits. An array of
                        // any other length leaves owner null.
                        if (uuidInts.length == 4) {
                            // Convert to UUID (Minecraft's UUID format)
                            owner = new UUID(
                                    ((long) uuidInts[0] << 32) | (uuidInts[1] & 0xFFFFFFFFL),
                                    ((long) uuidInts[2] << 32) | (uuidInts[3] & 0xFFFFFFFFL)
                            );
                            LOGGER.debug("Loaded UUID from int array: {}", owner);
                        }
                    } else if (persistentData.contains("ShopOwner", Tag.TAG_STRING)) {
                        // Alternative format - string UUID
                        try {
                            owner = UUID.fromString(persistentData.getString("ShopOwner"));
                            LOGGER.debug("Loaded UUID from string: {}", owner);
                        } catch (IllegalArgumentException e) {
                            LOGGER.error("Invalid UUID string format at {}: {}", pos, persistentData.getString("ShopOwner"));
                        }
                    }

                    // An owner named "Admin" always makes an admin shop
                    boolean isAdmin = false;
                    // This check runs after the ShopOwner branches, so "Admin" in any letter case
                    // overrides whatever UUID was stored.
                    if (ownerName.equalsIgnoreCase("Admin")) {
                        isAdmin = true;
                        owner = ShopCommand.ADMIN_UUID;
                        LOGGER.debug("Admin shop detected by name at {}", pos);
                    }

                    if (owner == null && !ownerName.isEmpty() && !isAdmin) {
                        // Try to resolve owner name
                        Player target = chest.getLevel().getServer().getPlayerList().getPlayerByName(ownerName);
                        // When no UUID was found, the name is looked up only among players
                        // currently online. Otherwise a name-based UUID is built from
                        // "OfflinePlayer:" plus the name, so the same name always gives the same
                        // UUID.
                        if (target != null) {
                            owner = target.getUUID();
                            LOGGER.debug("Resolved UUID from player name: {} -> {}", ownerName, owner);
                        } else {
                            // If we can't find the player, use a fallback UUID based on name
                            owner = UUID.nameUUIDFromBytes(("OfflinePlayer:" + ownerName).getBytes());
                            LOGGER.warn("Using offline UUID for {}: {}", ownerName, owner);
                        }
                    }

                    // Ensure admin shops have the correct UUID
                    if (isAdmin) {
                        owner = ShopCommand.ADMIN_UUID;
                    }

                    // If ownerName is empty and no ShopOwner was read, the shop is built with a
                    // null owner.
                    Shop shop = new Shop(itemStack, amount, buyPrice, sellPrice, pos, dimension, owner, ownerName);
                    LOGGER.debug("Successfully loaded shop at {} - {} x{}", pos, itemStack.getHoverName().getString(), amount);
                    return shop;

                } catch (Exception e) {
                    LOGGER.error("Failed to load shop from NBT at {}: {}", pos, e.getMessage(), e);
                }
            }
            return null;
        }

        // Getters
        public ItemStack getItem() { return item.copy(); }
        public int getAmount() { return amount; }
        public int getBuyPrice() { return buyPrice; }
        public int getSellPrice() { return sellPrice; }
        public BlockPos getPos() { return pos; }
        public String getDimension() { return dimension; }
        public UUID getOwnerUUID() { return ownerUUID; }
        public String getOwnerName() { return ownerName; }
    }

    /**
     * The third argument is null, so no data fixer type is applied when this data is loaded.
     */
    private static final Factory<ShopData> FACTORY =
            new Factory<>(ShopData::new, ShopData::load, null);

    private static final String DATA_KEY = "economy_shops";
    /**
     * Keys are the positions where shops were registered. For a double chest only one half is a
     * key, which findShop handles.
     */
    private final Map<BlockPos, Shop> shops = new HashMap<>();


    public static ShopData get(ServerLevel level) {
        // Unlike the economy data, shops use the given level's own storage, so each dimension
        // keeps a separate map under economy_shops.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_KEY);
    }

    public Collection<Shop> getAllShops() {
        // The view is read-only but live: it reflects later additions and removals, and changing
        // the map while iterating the view throws ConcurrentModificationException.
        return Collections.unmodifiableCollection(shops.values());
    }

    public void addShop(Shop shop, ServerLevel level) {
        BlockPos pos = shop.getPos();
        LOGGER.debug("Adding shop at {} in {} - Item: {}, Amount: {}",
                pos, shop.getDimension(), shop.getItem().getHoverName().getString(), shop.getAmount());

        // A shop already at this position is replaced.
        this.shops.put(pos, shop);
        this.setDirty();

        // Also store the shop in the chest's NBT
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            // Without a chest block entity at the position, the chest copy is skipped, but the map
            // entry and hologram are still created.
            shop.saveToChestNBT(chest, level.registryAccess());
        }

        HologramManager.createHologram(level, shop);
        LOGGER.debug("Shop added successfully. Total shops: {}", shops.size());
    }

    // Registers a shop loaded from a structure, without writing to the chest
    public void addShopFromStructure(Shop shop, ServerLevel level) {
        shops.put(shop.getPos(), shop);
        this.setDirty();
        HologramManager.createHologram(level, shop);
    }

    @Nullable
    public Shop getShop(BlockPos pos) {
        return shops.get(pos);
    }

    @Nullable
    public Shop findShop(ServerLevel level, BlockPos pos) {
        // The exact position is tried first. Failing that, for either half of a double chest the
        // partner half is tried: a shop registered at (10,64,5) is found when its partner at
        // (11,64,5) is passed in.
        Shop shop = shops.get(pos);
        if (shop != null) return shop;

        BlockState state = level.getBlockState(pos);
        // ChestBlock.TYPE is read only after the block is confirmed to be a ChestBlock, so the
        // property is known to exist.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos otherHalf = pos.relative(ChestBlock.getConnectedDirection(state));
            return shops.get(otherHalf);
        }
        return null;
    }

    public boolean removeShop(BlockPos pos, ServerLevel level) {
        // The map entry and hologram go first. When no shop was registered here, the chest is not
        // touched.
        if (!unregisterShop(pos, level)) {
            return false;
        }

        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            // Only the EconomyShop marker is removed and the other Shop* keys stay.
            // loadFromChestNBT requires the marker, so the chest no longer counts as a shop.
            chest.getPersistentData().remove("EconomyShop");
            chest.setChanged();
        }

        return true;
    }

    public boolean unregisterShop(BlockPos pos, ServerLevel level) {
        if (shops.remove(pos) == null) {
            return false;
        }

        // Chest persistent data is left as it is, so loadFromChestNBT can still rebuild the shop
        // from the chest.
        HologramManager.removeHologram(level, pos);
        this.setDirty();
        return true;
    }

    public int deleteAllShops(ServerLevel level) {
        // Returns how many shops the map held. Chest persistent data is not touched, and holograms
        // are reloaded only after the map is cleared.
        int count = shops.size();
        shops.clear();
        this.setDirty();
        HologramManager.reloadAllHolograms(level);
        return count;
    }

    public int purgeInvalidShops(ServerLevel level) {
        int count = 0;
        // Entries are removed through the iterator, so the map can shrink during the loop without
        // a ConcurrentModificationException.
        Iterator<Map.Entry<BlockPos, Shop>> it = shops.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<BlockPos, Shop> entry = it.next();
            BlockPos pos = entry.getKey();

            // A position with no chest block entity, such as a broken or replaced chest, counts as
            // invalid.
            if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity)) {
                it.remove();
                count++;
                continue;
            }

            // Shop always holds a one-count copy, so this holds only when the item kind itself is
            // empty, such as air.
            if (entry.getValue().getItem().isEmpty()) {
                it.remove();
                count++;
            }
        }

        // Holograms are reloaded and the data marked dirty only when at least one shop was
        // removed.
        if (count > 0) {
            this.setDirty();
            HologramManager.reloadAllHolograms(level);
        }

        return count;
    }

    public int getShopCount() {
        return shops.size();
    }


    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        LOGGER.debug("SAVING ShopData - {} shops to save", shops.size());
        ListTag list = new ListTag();
        int savedCount = 0;

        for (Shop shop : this.shops.values()) {
            // Empty-item shops are left out of the saved list, so they are gone after the next
            // load.
            if (shop.getItem().isEmpty()) {
                LOGGER.warn("Skipping empty item shop at {}", shop.getPos());
                continue;
            }

            try {
                CompoundTag shopTag = new CompoundTag();
                // The item is written with ItemStack.save, the layout the first load attempt reads
                // back. An exception for one shop is logged, and only that shop is left out of the
                // list.
                CompoundTag itemTag = (CompoundTag) shop.getItem().save(provider, new CompoundTag());
                LOGGER.debug("Saved item: {} - NBT: {}", shop.getItem().getHoverName().getString(), itemTag);

                shopTag.put("Item", itemTag);
                shopTag.putInt("Amount", shop.getAmount());
                shopTag.putInt("BuyPrice", shop.getBuyPrice());
                shopTag.putInt("SellPrice", shop.getSellPrice());
                // The position is packed into one long with asLong and unpacked with BlockPos.of
                // on load.
                shopTag.putLong("Pos", shop.getPos().asLong());
                shopTag.putString("Dimension", shop.getDimension());
                if (shop.getOwnerUUID() != null) shopTag.putUUID("OwnerUUID", shop.getOwnerUUID());
                shopTag.putString("OwnerName", shop.getOwnerName());

                list.add(shopTag);
                savedCount++;
            } catch (Exception e) {
                LOGGER.error("Failed to save shop at {}: {}", shop.getPos(), e.getMessage(), e);
            }
        }

        tag.put("Shops", list);
        LOGGER.debug("Successfully saved {} out of {} shops", savedCount, this.shops.size());
        return tag;
    }

    private static ShopData load(CompoundTag tag, HolderLookup.Provider provider) {
        LOGGER.debug("LOADING ShopData from NBT...");
        ShopData data = new ShopData();

        // A tag without a Shops list gives an empty ShopData.
        if (!tag.contains("Shops", Tag.TAG_LIST)) {
            LOGGER.warn("No 'Shops' tag found in NBT data");
            return data;
        }

        ListTag list = tag.getList("Shops", Tag.TAG_COMPOUND);
        LOGGER.debug("Found {} shops in NBT data", list.size());

        for (int i = 0; i < list.size(); i++) {
            CompoundTag shopTag = list.getCompound(i);
            try {
                CompoundTag itemTag = shopTag.getCompound("Item");
                ItemStack item = ItemStack.EMPTY;

                // Try 1: Modern format
                Optional<ItemStack> modernStack = ItemStack.parse(provider, itemTag);
                // The current layout is accepted only when it gives a non-empty stack. Otherwise
                // the "id"/"Count" keys inside Item are tried, then "ItemId"/"ItemCount" on the
                // shop tag itself.
                if (modernStack.isPresent() && !modernStack.get().isEmpty()) {
                    item = modernStack.get();
                }
                // Try 2: item tag with lowercase "id" and "Count"
                else if (itemTag.contains("id", Tag.TAG_STRING)) {
                    String itemId = itemTag.getString("id");
                    int count = itemTag.getInt("Count");
                    // ResourceLocation.parse throws on a malformed id, and the outer catch then
                    // skips this shop.
                    ResourceLocation resLoc = ResourceLocation.parse(itemId);
                    Item itemObj = BuiltInRegistries.ITEM.get(resLoc);
                    if (itemObj != null) {
                        item = new ItemStack(itemObj, count);
                    }
                }
                // Try 3: Fallback to old shop format ("ItemId"/"ItemCount")
                else if (shopTag.contains("ItemId", Tag.TAG_STRING)) {
                    String itemId = shopTag.getString("ItemId");
                    int count = shopTag.getInt("ItemCount");
                    ResourceLocation resLoc = ResourceLocation.parse(itemId);
                    Item itemObj = BuiltInRegistries.ITEM.get(resLoc);
                    if (itemObj != null) {
                        item = new ItemStack(itemObj, count);
                        LOGGER.warn("Loaded via legacy format: {} x{}", itemId, count);
                    }
                }

                // If no layout produced a stack, the shop is skipped and the raw item tag is
                // logged.
                if (item.isEmpty()) {
                    LOGGER.error("\u274c Failed to load item from tag: {}", itemTag);
                    continue;
                }

                // Missing numbers read as 0 and a missing Dimension or OwnerName as an empty
                // string, and none of these are checked here.
                int amount = shopTag.getInt("Amount");
                int buyPrice = shopTag.getInt("BuyPrice");
                int sellPrice = shopTag.getInt("SellPrice");
                BlockPos pos = BlockPos.of(shopTag.getLong("Pos"));
                String dimension = shopTag.getString("Dimension");
                UUID ownerUUID = shopTag.hasUUID("OwnerUUID") ? shopTag.getUUID("OwnerUUID") : null;
                String ownerName = shopTag.getString("OwnerName");

                // The constructor copies the item and sets its count to 1, so any Count read from
                // an older layout is dropped.
                Shop shop = new Shop(item, amount, buyPrice, sellPrice, pos, dimension, ownerUUID, ownerName);
                data.shops.put(pos, shop);
                LOGGER.debug("\u2705 Successfully loaded shop at {} - {} x{}", pos, item.getHoverName().getString(), amount);

            } catch (Exception e) {
                // A failure in one entry skips only that shop, and the loop goes on with the next.
                LOGGER.error("\ud83d\uded1 Error loading shop {}: {}", i, e.getMessage(), e);
            }
        }

        // The loaded count can be lower than the list size because of skipped entries, and also
        // because entries with the same position overwrite each other in the map.
        LOGGER.info("Successfully loaded {} out of {} shops", data.shops.size(), list.size());
        return data;
    }
}
