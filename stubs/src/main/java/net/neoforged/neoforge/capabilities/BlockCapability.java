// Stand-in for NeoForge's BlockCapability (not served here): a named lookup answered by a provider function.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BlockCapability<T, C> {
    /** Host member: how the stand-in answers the capability at a position. */
    public interface Provider<T, C> {
        T get(Level level, BlockPos pos, C context);
    }

    private final String name;
    private final Provider<T, C> provider;

    public BlockCapability(String name, Provider<T, C> provider) {
        this.name = name;
        this.provider = provider;
    }

    public T getCapability(Level level, BlockPos pos, C context) {
        return provider.get(level, pos, context);
    }

    @Override
    public String toString() {
        return name;
    }
}
