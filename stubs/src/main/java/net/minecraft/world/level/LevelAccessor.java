// Stand-in for Minecraft's LevelAccessor (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public interface LevelAccessor {
    boolean isClientSide();
    @Nullable MinecraftServer getServer();
}
