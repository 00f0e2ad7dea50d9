// Stand-in for NeoForge's IModBusEvent marker (not served here): events of the mod bus implement it.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
