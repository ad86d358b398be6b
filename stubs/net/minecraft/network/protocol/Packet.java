// Stand-in for Minecraft's Packet: a message for a packet listener; the stand-in only carries its state.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /**
     * Does nothing here; in Minecraft every packet must implement handle.
     */
    default void handle(T handler) {
    }
}
