// Stand-in for Minecraft's MinecraftServer (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stand-in server: three levels under gameDir/world, the players, a task queue and the console output.
 * Driven from outside: start(), tick(), join/leave, stop().
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path worldDir;
    private final Commands commands = new Commands();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path gameDir) { this.worldDir = gameDir.resolve("world"); }

    /** Makes and loads the levels, then posts RegisterCommandsEvent, LevelEvent.Load, ServerStartingEvent and the saved chunks' loads. */
    public void start() {
        if (!levels.isEmpty()) return;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = new ServerLevel(this, key, worldDir.resolve(key.location().getPath()));
            levels.put(key, level);
            level.loadFromDisk();
        }
        running = true;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        for (ServerLevel level : levels.values()) level.postSavedChunkLoads();
    }

    /** Runs the tasks queued before this tick, then PlayerTickEvent.Post per player and ServerTickEvent.Post. */
    public void tick() {
        List<Runnable> batch;
        synchronized (tasks) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
        // Only the Post phases are posted; NeoForge on a real server also posts
        // PlayerTickEvent.Pre for each player and ServerTickEvent.Pre each tick, so handlers
        // listening for Pre never run in this stub.
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickCount++;
    }

    /** ServerStoppingEvent, ChunkEvent.Unload per loaded chunk, LevelEvent.Unload per level, then everything is written. */
    public void stop() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels.values()) {
            for (LevelChunk chunk : List.copyOf(level.loadedChunks())) NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        }
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        for (ServerLevel level : levels.values()) level.saveToDisk();
        running = false;
    }

    public boolean isRunning() { return running; }

    /** A player joins the overworld at 0.5, 64, 0.5 (offline UUID from the name); the same name again gives the online player. */
    public ServerPlayer join(String name, boolean op) {
        ServerPlayer online = playerList.getPlayerByName(name);
        if (online != null) return online;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), name, uuid, op ? 4 : 0);
        player.moveTo(0.5, 64, 0.5, 0f, 0f);
        overworld().addNewPlayer(player);
        playerList.getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        playerList.getPlayers().remove(player);
        player.discard();
    }

    /** Prints a line and keeps it in getOutput(). */
    public void out(String line) {
        System.out.println(line);
        output.add(line);
    }

    public List<String> getOutput() { return output; }

    public void sendSystemMessage(Component message) { out("[Server] " + message.getString()); }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, overworld(), 4, "Server"); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Collection<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    public int getTickCount() { return tickCount; }

    public void tell(TickTask task) { execute(task); }

    /** Queues the task; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        // The task is always queued for the next tick here, whereas Minecraft's execute runs the
        // task at once when it is called on the server thread while no queued task is already
        // running.
        synchronized (tasks) {
            tasks.add(task);
        }
    }
}
