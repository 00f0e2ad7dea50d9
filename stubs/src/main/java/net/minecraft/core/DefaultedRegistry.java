// Stand-in for Minecraft's DefaultedRegistry (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** A registry whose lookups never give null: unknown ids give the default entry, unknown values its id. */
public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(ResourceLocation defaultKey) { this.defaultKey = defaultKey; }

    @Override
    public T get(@Nullable ResourceLocation id) {
        T value = super.get(id);
        return value != null ? value : super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}
