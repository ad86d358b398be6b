// Stand-in for Minecraft's DebugPackets: debug renderer packets, which the stand-in does not send.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class DebugPackets {
    private DebugPackets() {
    }

    public static void sendPoiAddedPacket(ServerLevel level, BlockPos pos) {
    }

    public static void sendPoiRemovedPacket(ServerLevel level, BlockPos pos) {
    }
}
