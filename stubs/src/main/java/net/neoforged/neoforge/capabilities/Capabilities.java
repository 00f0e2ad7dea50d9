// Stand-in for NeoForge's Capabilities (not served here): plain behaviour, only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /** Answers for any block whose block entity is a Container (a chest, for one); null elsewhere. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>("neoforge:item_handler",
                (level, pos, side) -> level.getBlockEntity(pos) instanceof Container container ? new IItemHandler() {
                } : null);

        private ItemHandler() {
        }
    }
}
