// Stand-in for Minecraft's ItemLore (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

/** The lore lines of an item stack. */
public record ItemLore(List<Component> lines) {
    public ItemLore {
        lines = List.copyOf(lines);
    }
}
