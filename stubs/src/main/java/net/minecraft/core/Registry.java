// Stand-in for Minecraft's Registry (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** Values keyed by id. */
public interface Registry<T> extends Iterable<T> {
    @Nullable T get(@Nullable ResourceLocation id);
    @Nullable ResourceLocation getKey(T value);
    boolean containsKey(ResourceLocation id);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
