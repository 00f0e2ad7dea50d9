/*
 * Keeps one floating display pair per shop, but only while that shop's chunk is loaded, in a
 * static map keyed by dimension and then block position. When a chunk loads, creation is scheduled
 * for the shops in that chunk. Chunk unload and level unload discard the pairs and forget them.
 * Entity join cancels hologram entities read back from disk, so saved copies never pile up beside
 * freshly spawned ones. createHologram always removes before it spawns, so calling it again for a
 * position replaces the pair. reloadAllHolograms rebuilds a whole dimension from ShopData.
 */
package net.Zennenix.Economy.hologram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.Zennenix.Economy.data.ShopData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "economy", bus = EventBusSubscriber.Bus.GAME)
public final class HologramManager {

    /**
     * ShopHologram.place adds this scoreboard tag to both entities it spawns, and onEntityJoin
     * matches it to drop copies loaded from disk.
     */
    public static final String TAG = "economy_hologram";

    // Spawned hologram pairs, per dimension and shop position. Entries exist
    // only while the shop's chunk is loaded.
    private static final Map<ResourceKey<Level>, Map<BlockPos, ShopHologram>> HOLOGRAMS = new HashMap<>();

    private HologramManager() {}

    public static void createHologram(ServerLevel level, ShopData.Shop shop) {
        // Remove first so a re-add never stacks a duplicate pair on top of
        // the old one.
        removeHologram(level, shop.getPos());
        // The old pair is removed even when the chunk is not loaded, so a shop in an unloaded
        // chunk ends up untracked until onChunkLoad spawns it.
        if (!level.hasChunkAt(shop.getPos())) {
            return;
        }
        HOLOGRAMS.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                .put(shop.getPos(), ShopHologram.spawn(level, shop));
    }

    public static void removeHologram(ServerLevel level, BlockPos pos) {
        Map<BlockPos, ShopHologram> levelHolograms = HOLOGRAMS.get(level.dimension());
        if (levelHolograms != null) {
            ShopHologram hologram = levelHolograms.remove(pos);
            if (hologram != null) {
                hologram.discard();
            }
        }
    }

    /**
     * Discards and forgets the whole dimension first, then tries every shop; createHologram skips
     * shops in unloaded chunks, so only loaded shops get pairs.
     */
    public static void reloadAllHolograms(ServerLevel level) {
        removeAllHologramsForLevel(level);
        for (ShopData.Shop shop : ShopData.get(level).getAllShops()) {
            createHologram(level, shop);
        }
    }

    public static void removeAllHologramsForLevel(ServerLevel level) {
        Map<BlockPos, ShopHologram> levelHolograms = HOLOGRAMS.remove(level.dimension());
        if (levelHolograms != null) {
            levelHolograms.values().forEach(ShopHologram::discard);
        }
    }

    /** Every tracked pair, across all dimensions, for the renderer's visibility pass. */
    public static List<ShopHologram> getAllHolograms() {
        List<ShopHologram> all = new ArrayList<>();
        HOLOGRAMS.values().forEach(levelHolograms -> all.addAll(levelHolograms.values()));
        return all;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ChunkPos chunk = event.getChunk().getPos();
        // Defer to a server tick task; the chunk may be gone again by then.
        MinecraftServer server = level.getServer();
        // The spawn is queued on the server's task queue instead of run inside the load event,
        // which is why the chunk has to be checked again when the task runs.
        server.tell(new TickTask(server.getTickCount(), () -> {
            if (!level.hasChunk(chunk.x, chunk.z)) {
                return;
            }
            // This is the live per-dimension map, or an empty immutable map when the dimension has
            // nothing yet; it is only read here, and createHologram does the writes.
            Map<BlockPos, ShopHologram> existing = HOLOGRAMS.getOrDefault(level.dimension(), Map.of());
            for (ShopData.Shop shop : shopsIn(level, chunk)) {
                // Skip shops that are already tracked.
                if (!existing.containsKey(shop.getPos())) {
                    createHologram(level, shop);
                }
            }
        }));
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Map<BlockPos, ShopHologram> levelHolograms = HOLOGRAMS.get(level.dimension());
        if (levelHolograms == null) {
            return;
        }
        ChunkPos chunk = event.getChunk().getPos();
        // removeIf on the entry set discards each pair in this chunk and drops its entry in one
        // pass, so no separate removal loop is needed.
        levelHolograms.entrySet().removeIf(entry -> {
            if (!inChunk(entry.getKey(), chunk)) {
                return false;
            }
            entry.getValue().discard();
            return true;
        });
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            removeAllHologramsForLevel(level);
        }
    }

    // Hologram entities loaded from disk are dropped; holograms are respawned
    // on chunk load instead. Cancelling the entity join discards the loaded
    // copy.
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only entities restored from disk are filtered; the fresh entities that
        // ShopHologram.spawn adds pass through even though they carry the tag.
        if (!event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        if (entity.getTags().contains(TAG) || isLegacyHologram(level, entity)) {
            event.setCanceled(true);
        }
    }

    /** Recognizes untagged hologram entities floating over a shop. */
    private static boolean isLegacyHologram(ServerLevel level, Entity entity) {
        // An armor stand counts if it is a marker, invisible and without gravity with a shop one
        // block below it; an item entity only needs no gravity and a shop at its own block.
        if (entity instanceof ArmorStand stand) {
            return stand.isMarker()
                    && stand.isInvisible()
                    && stand.isNoGravity()
                    && ShopData.get(level).findShop(level, stand.blockPosition().below()) != null;
        }
        if (entity instanceof ItemEntity item) {
            return item.isNoGravity()
                    && ShopData.get(level).findShop(level, item.blockPosition()) != null;
        }
        return false;
    }

    /**
     * Scans every shop in the level on each chunk load, so the cost grows with the total number of
     * shops, not just the number in this chunk.
     */
    private static List<ShopData.Shop> shopsIn(ServerLevel level, ChunkPos chunk) {
        List<ShopData.Shop> result = new ArrayList<>();
        for (ShopData.Shop shop : ShopData.get(level).getAllShops()) {
            if (inChunk(shop.getPos(), chunk)) {
                result.add(shop);
            }
        }
        return result;
    }

    /**
     * blockToSectionCoord floors the block coordinate divided by 16, so x = -1 falls in chunk -1
     * and x = 17 in chunk 1.
     */
    private static boolean inChunk(BlockPos pos, ChunkPos chunk) {
        return SectionPos.blockToSectionCoord(pos.getX()) == chunk.x
                && SectionPos.blockToSectionCoord(pos.getZ()) == chunk.z;
    }
}
