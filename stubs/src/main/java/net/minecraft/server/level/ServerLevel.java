// Stand-in for Minecraft's ServerLevel (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.server.level;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server dimension with its folder (world/<dim>): blocks.dat holds the chunks (blocks, block entity data,
 * non-player entities) as binary NBT, data/ holds the SavedData files.
 */
public class ServerLevel extends Level {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLevel.class);
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    /** Chunks read from disk whose ChunkEvent.Load is still to come, with their saved entities. */
    private final Map<ChunkPos, ListTag> savedChunkEntities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(server, dimension);
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public List<ServerPlayer> players() {
        // A new list is built on every call, so changes made to it never reach the level;
        // Minecraft's players() instead returns the level's own live list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** Host member: a joining player enters the level (no join event for players). */
    public void addNewPlayer(ServerPlayer player) {
        if (!entities.contains(player)) entities.add(player);
    }

    /** Host member: reads blocks.dat; chunks become loaded, their entities wait for postSavedChunkLoads. */
    public void loadFromDisk() {
        Path file = folder.resolve("blocks.dat");
        if (!Files.isRegularFile(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.read(file);
        } catch (Exception e) {
            LOGGER.error("Could not read {}", file, e);
            return;
        }
        if (root == null) return;
        nextEntityId = root.getLong("NextEntityId");
        ListTag list = root.getList("Chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            ChunkPos pos = new ChunkPos(c.getInt("X"), c.getInt("Z"));
            LevelChunk chunk = new LevelChunk(this, pos);
            chunks.put(pos, chunk);
            ListTag blocks = c.getList("Blocks", Tag.TAG_COMPOUND);
            for (int j = 0; j < blocks.size(); j++) {
                CompoundTag b = blocks.getCompound(j);
                try {
                    BlockPos at = BlockPos.of(b.getLong("Pos"));
                    BlockState state = Blocks.parse(b.getString("State"));
                    if (state.isAir()) continue;
                    chunk.getBlockStates().put(at, state);
                    BlockEntity be = state.getBlock().newBlockEntity(at, state);
                    if (be == null) continue;
                    be.setLevel(this);
                    if (b.contains("Data", Tag.TAG_COMPOUND)) be.loadWithComponents(b.getCompound("Data"), registryAccess());
                    chunk.getBlockEntities().put(at, be);
                } catch (RuntimeException e) {
                    LOGGER.error("Skipping unreadable block {} in {}", b, file, e);
                }
            }
            savedChunkEntities.put(pos, c.getList("Entities", Tag.TAG_COMPOUND));
        }
    }

    /** Host member: ChunkEvent.Load (not new) for each chunk read from disk, then its entities rejoin as loaded from disk. */
    public void postSavedChunkLoads() {
        List<ChunkPos> pending = new ArrayList<>(savedChunkEntities.keySet());
        for (ChunkPos pos : pending) {
            LevelChunk chunk = chunks.get(pos);
            ListTag saved = savedChunkEntities.remove(pos);
            if (chunk == null) continue;
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
            for (int i = 0; i < saved.size(); i++) {
                CompoundTag tag = saved.getCompound(i);
                Entity entity = EntityType.byString(tag.getString("id")).map(t -> t.create(this)).orElse(null);
                if (entity == null) {
                    LOGGER.warn("Skipping unknown entity {}", tag.getString("id"));
                    continue;
                }
                entity.load(tag);
                if (!NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, true)).isCanceled()) entities.add(entity);
            }
        }
    }

    /** Host member: writes the dirty SavedData, then every chunk with its blocks, block entities and non-player entities. */
    public void saveToDisk() {
        dataStorage.save();
        Map<ChunkPos, ListTag> entityTags = new LinkedHashMap<>(savedChunkEntities);
        for (Entity e : getAllEntities()) {
            if (e instanceof Player) continue;
            CompoundTag tag = e.saveWithoutId(new CompoundTag());
            tag.putString("id", EntityType.getKey(e.getType()).toString());
            entityTags.computeIfAbsent(new ChunkPos(e.blockPosition()), p -> new ListTag()).add(tag);
        }
        ListTag list = new ListTag();
        for (LevelChunk chunk : chunks.values()) {
            ListTag blocks = new ListTag();
            chunk.getBlockStates().forEach((pos, state) -> {
                CompoundTag b = new CompoundTag();
                b.putLong("Pos", pos.asLong());
                b.putString("State", state.toString());
                BlockEntity be = chunk.getBlockEntity(pos);
                if (be != null) b.put("Data", be.saveWithoutMetadata(registryAccess()));
                blocks.add(b);
            });
            ListTag ents = entityTags.remove(chunk.getPos());
            if (blocks.isEmpty() && ents == null) continue;
            list.add(chunkTag(chunk.getPos(), blocks, ents));
        }
        entityTags.forEach((pos, ents) -> list.add(chunkTag(pos, new ListTag(), ents)));
        CompoundTag root = new CompoundTag();
        root.putLong("NextEntityId", nextEntityId);
        root.put("Chunks", list);
        try {
            Files.createDirectories(folder);
            NbtIo.write(root, folder.resolve("blocks.dat"));
        } catch (Exception e) {
            LOGGER.error("Could not save level {}", dimension().location(), e);
        }
    }

    private static CompoundTag chunkTag(ChunkPos pos, ListTag blocks, ListTag entities) {
        CompoundTag c = new CompoundTag();
        c.putInt("X", pos.x);
        c.putInt("Z", pos.z);
        c.put("Blocks", blocks);
        c.put("Entities", entities == null ? new ListTag() : entities);
        return c;
    }
}
