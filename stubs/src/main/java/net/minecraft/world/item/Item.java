// Stand-in for Minecraft's Item (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

/** A kind of item; its id comes from the item registry. */
public class Item {
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    public Item(Properties properties) {}

    public Holder.Reference<Item> builtInRegistryHolder() {
        return new Holder.Reference<>(ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this)), this);
    }

    public int getDefaultMaxStackSize() { return DEFAULT_MAX_STACK_SIZE; }

    /** The plain name from the id: cooked_beef gives "Cooked Beef". */
    public Component getName(ItemStack stack) {
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(this).getPath().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }

    public static class Properties {}
}
