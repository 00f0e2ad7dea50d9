// Stand-in for Minecraft's RegistryAccess (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
