// Stand-in for NeoForge's IItemHandler (not served here): only what the stand-in's item-handler capability needs.
package net.neoforged.neoforge.items;

public interface IItemHandler {
}
