/*
 * Delays reloading a server level's holograms until some ticks after that level loads. Loading
 * clears the level's holograms and queues it with a countdown. Each server tick lowers every
 * countdown and, when one runs out, clears and reloads that level's holograms before removing it
 * from the queue. Unloading clears the holograms and drops the level from both weak-keyed
 * collections, so discarded levels can still be garbage-collected.
 */
package net.Zennenix.Economy.event;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.Zennenix.Economy.hologram.HologramManager;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class WorldEventHandler {
    private static final int LOAD_DELAY_TICKS = 100;
    private static final Set<ServerLevel> pendingReload =
            Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<ServerLevel, Integer> tickCounters =
            new WeakHashMap<>();

    public static void onWorldLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        HologramManager.removeAllHologramsForLevel(level);
        pendingReload.add(level);
        tickCounters.put(level, LOAD_DELAY_TICKS);
    }

    public static void onWorldUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        HologramManager.removeAllHologramsForLevel(level);
        pendingReload.remove(level);
        tickCounters.remove(level);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<ServerLevel> it = pendingReload.iterator();
        while (it.hasNext()) {
            ServerLevel lvl = it.next();

            // A level that its server no longer returns for its dimension is dropped without a
            // reload.
            if (lvl.getServer().getLevel(lvl.dimension()) == null) {
                it.remove();
                tickCounters.remove(lvl);
                continue;
            }

            // Counting down from 100 means the reload runs on the 100th tick after load;
            // getOrDefault restarts the count if a counter is missing.
            int remaining = tickCounters.getOrDefault(lvl, LOAD_DELAY_TICKS) - 1;
            if (remaining <= 0) {
                HologramManager.removeAllHologramsForLevel(lvl);
                HologramManager.reloadAllHolograms(lvl);

                // Removing through the iterator keeps the ongoing loop valid while the set
                // shrinks.
                it.remove();
                tickCounters.remove(lvl);
            } else {
                tickCounters.put(lvl, remaining);
            }
        }
    }
}
