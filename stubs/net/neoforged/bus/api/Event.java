// Stand-in for NeoForge's Event: base of every event, holding the cancellation flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
