// Stand-in for the host's IModBusEvent (NeoForge): only what Eyelib calls.
package net.neoforged.fml.event;

/** Marks events that are posted on the mod bus. */
public interface IModBusEvent {
}
