// Stand-in for Minecraft's CommandSourceStack (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final ServerLevel level;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, ServerLevel level, int permission, String name) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.permission = permission;
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    @Nullable public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * allowLogging is ignored here; in Minecraft a true value also echoes the message to other
     * operators and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { send(message.get()); }

    /**
     * Sent as given here, while Minecraft shows failures in red.
     */
    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
