// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (not served here): posted once on the mod bus; there are no tabs without a client.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
}
