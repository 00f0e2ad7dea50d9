// Stand-in for Minecraft's DataComponents (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    /** Stored as the component's JSON text. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            c -> StringTag.valueOf(Component.Serializer.toJson(c, null)),
            t -> Component.Serializer.fromJson(((StringTag) t).getAsString(), null));
    /** Stored as a list of JSON texts, one per line. */
    public static final DataComponentType<ItemLore> LORE = register("lore", lore -> {
        ListTag list = new ListTag();
        for (Component line : lore.lines()) list.add(StringTag.valueOf(Component.Serializer.toJson(line, null)));
        return list;
    }, t -> {
        List<Component> lines = new ArrayList<>();
        for (Tag line : (ListTag) t) lines.add(Component.Serializer.fromJson(((StringTag) line).getAsString(), null));
        return new ItemLore(lines);
    });

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                new DataComponentType<>(writer, reader));
    }
}
