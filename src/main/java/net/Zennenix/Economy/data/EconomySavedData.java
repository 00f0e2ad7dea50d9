/*
 * Keeps every player's EconomyData in one map keyed by UUID, saved as a single world data entry
 * named economy_data. All access goes through get, which always uses the overworld's data storage
 * whatever level is passed, so every dimension shares one set of balances. Save writes each record
 * under its UUID string, and load rebuilds the map from those keys. migrateDimensionBalances folds
 * any older per-level entries into the shared one.
 */
package net.Zennenix.Economy.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.Zennenix.Economy.Economy;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class EconomySavedData extends SavedData {
    private static final String DATA_NAME = "economy_data";
    private final Map<UUID, EconomyData> playerData = new HashMap<>();

    public static final SavedData.Factory<EconomySavedData> FACTORY = new SavedData.Factory<>(
            EconomySavedData::new,
            EconomySavedData::load
    );

    public static EconomySavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    // Moves every positive balance kept in a non-overworld level's economy data
    // into the shared overworld store and empties the per-level store.
    public static void migrateDimensionBalances(MinecraftServer server) {
        EconomySavedData main = get(server.overworld());

        for (ServerLevel level : server.getAllLevels()) {
            if (level == server.overworld()) continue;

            // Per-level stores are only read here, never created.
            EconomySavedData old = level.getDataStorage().get(FACTORY, DATA_NAME);
            if (old == null || old.playerData.isEmpty()) continue;

            int moved = 0;
            for (Map.Entry<UUID, EconomyData> entry : old.playerData.entrySet()) {
                long balance = entry.getValue().getBalance();
                if (balance > 0) {
                    // Positive balances are added on top of any overworld balance the player
                    // already has. If the sum would pass Long.MAX_VALUE, deposit throws and the
                    // migration stops at that entry.
                    main.getData(entry.getKey()).deposit(balance);
                    moved++;
                }
            }
            // Clearing the old store and marking both stores dirty makes the next save write an
            // empty per-level map, so a later run has nothing to move twice.
            old.playerData.clear();
            old.setDirty();
            main.setDirty();
            Economy.LOGGER.info("Moved {} player balances from {} to the shared overworld account",
                    moved, level.dimension().location());
        }
    }

    public EconomyData getData(UUID uuid) {
        // An unknown UUID gets a new empty record stored in the map, so a plain lookup adds the
        // player to getPlayerCount. setDirty is not called here.
        return playerData.computeIfAbsent(uuid, k -> new EconomyData());
    }

    public int getPlayerCount() {
        return this.playerData.size();
    }

    public double getTotalMoney() {
        // The sum is taken as a double, so adding many large long balances cannot overflow a long.
        return playerData.values().stream()
                .mapToDouble(EconomyData::getBalance)
                .sum();
    }

    // Returns a copy of all player data
    public Map<UUID, EconomyData> getAllPlayerData() {
        return new HashMap<>(this.playerData);
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag all = new CompoundTag();
        for (Map.Entry<UUID, EconomyData> entry : playerData.entrySet()) {
            CompoundTag dataTag = entry.getValue().save();
            all.put(entry.getKey().toString(), dataTag);
        }
        tag.put("PlayerData", all);
        return tag;
    }

    public static EconomySavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        EconomySavedData data = new EconomySavedData();
        // getCompound gives an empty compound when PlayerData is absent, so a new store loads with
        // no players. A key that is not a UUID string makes UUID.fromString throw.
        CompoundTag all = tag.getCompound("PlayerData");
        for (String key : all.getAllKeys()) {
            CompoundTag playerTag = all.getCompound(key);
            EconomyData econ = new EconomyData();
            econ.load(playerTag);
            data.playerData.put(UUID.fromString(key), econ);
        }
        return data;
    }
}
