// Stand-in for Minecraft's ClientPacketListener: the client's connection marker.
package net.minecraft.client.multiplayer;

/**
 * Empty, unlike Minecraft's full listener.
 */
public class ClientPacketListener {
}
