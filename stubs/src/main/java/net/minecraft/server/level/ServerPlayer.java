// Stand-in for Minecraft's ServerPlayer (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

/** An online player; what is sent to them prints through the server as "[Name] text" or "[Name|bar] text". */
public class ServerPlayer extends Player {
    private static final Direction[] LOOK_SIDES = {Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN};
    private final MinecraftServer server;
    private final int permissionLevel;
    @Nullable private Component menuTitle;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid, int permissionLevel) {
        super(level, name, uuid);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, serverLevel(), permissionLevel, getScoreboardName());
    }

    @Override
    public void sendSystemMessage(Component message) { server.out("[" + getScoreboardName() + "] " + message.getString()); }

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) server.out("[" + getScoreboardName() + "|bar] " + message.getString());
        else sendSystemMessage(message);
    }

    /** Closes the open menu, then makes the provider's menu the open one. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        menuTitle = null;
    }

    /** Host member: the open menu's title (null when none is open). */
    @Nullable public Component getMenuTitle() { return menuTitle; }

    /**
     * Host member: puts the eyes in the centre of the first air cell next to the block (south, north, east, west,
     * above, below; south when all are filled), facing the block's centre.
     */
    public void lookAtBlock(BlockPos pos) {
        Direction side = Direction.SOUTH;
        for (Direction d : LOOK_SIDES) {
            if (level().getBlockState(pos.relative(d)).isAir()) { side = d; break; }
        }
        Vec3 target = pos.getCenter();
        double ex = target.x + side.getStepX(), ey = target.y + side.getStepY(), ez = target.z + side.getStepZ();
        double dx = target.x - ex, dy = target.y - ey, dz = target.z - ez;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        moveTo(ex, ey - getEyeHeight(), ez, yaw, pitch);
    }
}
