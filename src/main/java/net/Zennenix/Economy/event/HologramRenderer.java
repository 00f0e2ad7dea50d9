/*
 * Every 20th server tick, checks each shop hologram against the players in its level, marks it
 * visible when any player is within 16 blocks of the point above its shop block, and turns it
 * toward the nearest such player. The static tick counter is the only state kept between ticks,
 * and the hologram changes are queued on the server's executor.
 */
package net.Zennenix.Economy.event;

import java.util.concurrent.atomic.AtomicInteger;

import net.Zennenix.Economy.hologram.HologramManager;
import net.Zennenix.Economy.hologram.ShopHologram;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class HologramRenderer {

    private static final AtomicInteger tickCounter = new AtomicInteger(0);
    private static final int UPDATE_INTERVAL = 20;
    private static final double VIEW_DISTANCE = 16.0;
    private static final double VIEW_DISTANCE_SQUARED = VIEW_DISTANCE * VIEW_DISTANCE;

    public static void onServerTick(ServerTickEvent.Post e) {

        // The counter reaches 20 on the twentieth call, so the scan runs once per 20 ticks and
        // then restarts from zero.
        if (tickCounter.incrementAndGet() < UPDATE_INTERVAL) {
            return;
        }
        tickCounter.set(0);

        for (ServerLevel level : e.getServer().getAllLevels()) {
            updateHologramsVisibility(level);
        }
    }

    private static void updateHologramsVisibility(ServerLevel level) {
        for (ShopHologram hologram : HologramManager.getAllHolograms()) {
            // The manager returns holograms from every level, so this skips the ones that belong
            // to other levels.
            if (!hologram.getLevel().equals(level)) continue;

            BlockPos pos = hologram.getShopPos();
            // Offsets of 0.5 on x and z with 1.0 on y give the center of the block's top face.
            Vec3 shopCenter = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);

            boolean visible = false;
            ServerPlayer nearest = null;
            double bestDist = Double.MAX_VALUE;

            for (ServerPlayer player : level.players()) {
                double dist = player.distanceToSqr(shopCenter);
                // Squared distances avoid a square root, so a player 10 blocks away gives 100,
                // which is within 256.
                if (dist <= VIEW_DISTANCE_SQUARED) {
                    visible = true;
                    if (dist < bestDist) {
                        bestDist = dist;
                        nearest = player;
                    }
                }
            }

            // The lambda needs effectively final copies of these loop results.
            boolean finalVisible = visible;
            ServerPlayer finalNearest = nearest;

            level.getServer().execute(() -> {
                hologram.setVisible(finalVisible);
                if (finalVisible && finalNearest != null) {
                    float yaw = calculateYaw(shopCenter, finalNearest.position());
                    hologram.updateRotation(yaw);
                } else {
                    // With no player in range, the rotation is updated without a yaw.
                    hologram.updateRotation();
                }
            });
        }
    }

    private static float calculateYaw(Vec3 src, Vec3 tgt) {
        double dx = tgt.x - src.x;
        double dz = tgt.z - src.z;
        // A player due +z gives atan2(1, 0) = 90 degrees, and subtracting 90 gives yaw 0.
        return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
    }
}
