/*
 * Keeps a server-wide marketplace of item listings, plus a per-seller queue of items waiting to be
 * handed back, in the level's saved-data storage under one key. Callers get the single instance
 * with get, then change it through the add, remove, expiry and return-queue methods. Each call
 * that actually changes state marks the data dirty so the storage writes it out. Stacks are copied
 * as they enter and leave a Listing, so a caller holding a stack cannot alter the stored one.
 */
package net.Zennenix.Economy.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class MarketData extends SavedData {
    private static final String DATA_KEY = "economy_market";

    /**
     * Keyed by listing id; the LinkedHashMap keeps insertion order, so getListings and save walk
     * listings oldest first, and load reinserts them in the saved order.
     */
    private final Map<UUID, Listing> listings = new LinkedHashMap<>();
    /**
     * Seller id to the stacks queued for that seller; takePendingReturns removes a seller's whole
     * list at once.
     */
    private final Map<UUID, List<ItemStack>> pendingReturns = new HashMap<>();

    public static class Listing {
        private final UUID id;
        private final UUID sellerId;
        private final String sellerName;
        private final ItemStack item;
        private final long price;
        private final long createdAt;
        private final long expiresAt;

        public Listing(UUID id, UUID sellerId, String sellerName, ItemStack item, long price, long createdAt, long expiresAt) {
            this.id = id;
            this.sellerId = sellerId;
            this.sellerName = sellerName;
            // Copied on entry and again in getItem, so the listing's stack can only change through
            // this class.
            this.item = item.copy();
            this.price = price;
            this.createdAt = createdAt;
            this.expiresAt = expiresAt;
        }

        public UUID getId() {
            return id;
        }

        public UUID getSellerId() {
            return sellerId;
        }

        public String getSellerName() {
            return sellerName;
        }

        public ItemStack getItem() {
            return item.copy();
        }

        public long getPrice() {
            return price;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public long getExpiresAt() {
            return expiresAt;
        }

        // An expiry of 0 or less means the listing never expires
        public boolean isExpired(long now) {
            return expiresAt > 0 && now >= expiresAt;
        }
    }

    /**
     * computeIfAbsent uses the no-argument constructor when nothing is stored under DATA_KEY, and
     * load when saved data exists.
     */
    private static final SavedData.Factory<MarketData> FACTORY = new SavedData.Factory<>(MarketData::new, MarketData::load, null);

    public static MarketData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_KEY);
    }

    public Collection<Listing> getListings() {
        // A live read-only view: it reflects later additions and removals, and any attempt to
        // modify it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(listings.values());
    }

    public Listing getListing(UUID listingId) {
        return listings.get(listingId);
    }

    public Listing addListing(UUID sellerId, String sellerName, ItemStack item, long price, long durationMs) {
        long now = System.currentTimeMillis();
        // For example, durationMs 3600000 at now 1000 gives expiresAt 3601000; a durationMs of 0
        // or below stores 0, which isExpired treats as never expiring.
        long expiresAt = durationMs > 0 ? now + durationMs : 0L;
        // The id is a fresh random UUID, so adding the same item twice creates two separate
        // listings.
        Listing listing = new Listing(UUID.randomUUID(), sellerId, sellerName, item.copy(), price, now, expiresAt);
        listings.put(listing.getId(), listing);
        setDirty();
        return listing;
    }

    public Listing removeListing(UUID listingId) {
        Listing listing = listings.remove(listingId);
        if (listing != null) {
            setDirty();
        }
        return listing;
    }

    /**
     * Returns the removed listings so the caller can deal with their items; the list is empty, and
     * nothing is marked dirty, when none have expired.
     */
    public List<Listing> removeExpiredListings(long now) {
        List<Listing> expired = new ArrayList<>();
        // Removal goes through the iterator so the map can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Listing>> it = listings.entrySet().iterator();
        while (it.hasNext()) {
            Listing listing = it.next().getValue();
            if (listing.isExpired(now)) {
                expired.add(listing);
                it.remove();
            }
        }
        if (!expired.isEmpty()) {
            setDirty();
        }
        return expired;
    }

    public void queueReturn(UUID sellerId, ItemStack item) {
        if (item == null || item.isEmpty()) {
            return;
        }
        // Repeated calls for one seller append to the same list; null or empty stacks are ignored
        // before any state changes.
        pendingReturns.computeIfAbsent(sellerId, k -> new ArrayList<>()).add(item.copy());
        setDirty();
    }

    /**
     * Returns null rather than an empty list when the seller has nothing queued.
     */
    public List<ItemStack> takePendingReturns(UUID sellerId) {
        List<ItemStack> items = pendingReturns.remove(sellerId);
        if (items != null) {
            setDirty();
        }
        return items;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Listing listing : listings.values()) {
            CompoundTag listingTag = new CompoundTag();
            listingTag.putUUID("Id", listing.getId());
            listingTag.putUUID("SellerId", listing.getSellerId());
            listingTag.putString("SellerName", listing.getSellerName());
            listingTag.putLong("Price", listing.getPrice());
            listingTag.putLong("CreatedAt", listing.getCreatedAt());
            listingTag.putLong("ExpiresAt", listing.getExpiresAt());

            CompoundTag itemTag = (CompoundTag) listing.getItem().save(lookup, new CompoundTag());
            listingTag.put("Item", itemTag);

            list.add(listingTag);
        }
        tag.put("Listings", list);

        CompoundTag returnsTag = new CompoundTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : pendingReturns.entrySet()) {
            ListTag itemsTag = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                // Empty stacks are skipped, and a seller whose list ends up empty gets no entry at
                // all.
                if (!stack.isEmpty()) {
                    itemsTag.add(stack.save(lookup, new CompoundTag()));
                }
            }
            if (!itemsTag.isEmpty()) {
                // The seller UUID is stored as its string form, which load turns back with
                // UUID.fromString.
                returnsTag.put(entry.getKey().toString(), itemsTag);
            }
        }
        tag.put("PendingReturns", returnsTag);

        return tag;
    }

    public static MarketData load(CompoundTag tag, HolderLookup.Provider lookup) {
        MarketData data = new MarketData();

        if (tag.contains("Listings", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Listings", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag listingTag = list.getCompound(i);
                Optional<ItemStack> parsedItem = ItemStack.parse(lookup, listingTag.getCompound("Item"));
                // A listing whose item fails to parse or parses as empty is dropped from the
                // loaded data.
                if (parsedItem.isEmpty() || parsedItem.get().isEmpty()) {
                    continue;
                }

                UUID id = listingTag.getUUID("Id");
                UUID sellerId = listingTag.getUUID("SellerId");
                String sellerName = listingTag.getString("SellerName");
                long price = listingTag.getLong("Price");
                long createdAt = listingTag.getLong("CreatedAt");
                // getLong returns 0 for a missing key, so a listing saved without ExpiresAt loads
                // as never expiring.
                long expiresAt = listingTag.getLong("ExpiresAt");

                Listing listing = new Listing(id, sellerId, sellerName, parsedItem.get(), price, createdAt, expiresAt);
                data.listings.put(id, listing);
            }
        }

        if (tag.contains("PendingReturns", Tag.TAG_COMPOUND)) {
            CompoundTag returnsTag = tag.getCompound("PendingReturns");
            for (String key : returnsTag.getAllKeys()) {
                ListTag itemsTag = returnsTag.getList(key, Tag.TAG_COMPOUND);
                List<ItemStack> items = new ArrayList<>();
                for (int i = 0; i < itemsTag.size(); i++) {
                    CompoundTag itemTag = itemsTag.getCompound(i);
                    Optional<ItemStack> parsed = ItemStack.parse(lookup, itemTag);
                    if (parsed.isPresent() && !parsed.get().isEmpty()) {
                        items.add(parsed.get());
                    }
                }
                if (!items.isEmpty()) {
                    // A key that is not a valid UUID string makes UUID.fromString throw
                    // IllegalArgumentException, which aborts the whole load.
                    data.pendingReturns.put(UUID.fromString(key), items);
                }
            }
        }

        return data;
    }
}
