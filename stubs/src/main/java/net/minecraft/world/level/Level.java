// Stand-in for Minecraft's Level (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * A dimension: loaded chunks holding blocks and block entities, plus the entities in it. A chunk is loaded once
 * something is placed in it (or it is read from disk); while the server runs, a newly loaded chunk posts
 * ChunkEvent.Load with newChunk true.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    protected final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long nextEntityId;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return false; }
    @Override public MinecraftServer getServer() { return server; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    // --- chunks ---

    public boolean hasChunk(int x, int z) { return chunks.containsKey(new ChunkPos(x, z)); }
    public boolean hasChunkAt(BlockPos pos) { return chunks.containsKey(new ChunkPos(pos)); }

    /** The chunk, loading it (empty) first when needed. */
    public LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunks.get(pos);
        if (chunk == null) {
            chunk = new LevelChunk(this, pos);
            chunks.put(pos, chunk);
            if (server != null && server.isRunning()) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        }
        return chunk;
    }

    /** Host member: the loaded chunks. */
    public Collection<LevelChunk> loadedChunks() { return Collections.unmodifiableCollection(chunks.values()); }

    // --- blocks ---

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /**
     * Puts the state at pos; false when it was already there. The block entity stays when the block kind stays,
     * otherwise the old one goes and the new block's one (chest, sign, hopper) is made.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) chunk.getBlockStates().remove(pos); else chunk.getBlockStates().put(pos, state);
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        if (oldEntity != null && old.getBlock() == state.getBlock()) {
            oldEntity.setBlockState(state);
            return true;
        }
        if (oldEntity != null) {
            oldEntity.setRemoved();
            chunk.getBlockEntities().remove(pos);
        }
        BlockEntity created = state.getBlock().newBlockEntity(pos, state);
        if (created != null) {
            created.setLevel(this);
            chunk.getBlockEntities().put(pos, created);
        }
        return true;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    public void updateNeighborsAt(BlockPos pos, Block block) { }
    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) { }
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, context);
    }

    // --- entities ---

    /** Posts EntityJoinLevelEvent (not from disk); a cancelled entity stays out. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        BlockPos at = entity.blockPosition();
        getChunk(at.getX() >> 4, at.getZ() >> 4);
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && area.intersects(e.getBoundingBox())) found.add(type.cast(e));
        }
        return found;
    }

    /** Host member: a fresh entity id, counted per level and kept with the level's save, so ids never repeat. */
    public UUID newEntityUUID() {
        return UUID.nameUUIDFromBytes((dimension.location() + "/entity/" + nextEntityId++).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String toString() { return "Level[" + dimension.location() + "]"; }
}
