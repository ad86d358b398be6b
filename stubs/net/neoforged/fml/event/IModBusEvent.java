// Stand-in for NeoForge's IModBusEvent: marks the events that go on a mod's bus, not the game bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
