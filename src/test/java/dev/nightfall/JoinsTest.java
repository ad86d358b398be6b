/*
 * Checks that the host's live pieces are connected. Every entity type in the nightfall namespace
 * must get a renderer, and each listed clientbound payload must have had its default handler
 * replaced. The slot-pollution mask set on the server must reach the client player. Leaving Hell
 * without a saved point must land at the overworld spawn, and a mine progress payload must keep
 * its count and goal through its codec.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.monster.moss.MossEvents;
import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.mine.MineProgressPayload;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.SinglePlayerStart;

import org.junit.jupiter.api.Test;

/** The parts the first commit wrote but nothing reached, and the slips that gave wrong results. */
class JoinsTest {
    @Test
    void everyEntityTypeOfTheModHasARenderer() {
        SinglePlayerStart host = TestHost.get();
        // Creates one instance of each nightfall entity type in the overworld so that the client's
        // render dispatcher can look up its renderer.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE)
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("nightfall"))
                assertTrue(host.client.getEntityRenderDispatcher().getRenderer(type.create(host.server.overworld())) != null, type.toString());
    }

    @Test
    void clientSetupGivesEveryClientboundPayloadItsHandler() throws Exception {
        TestHost.get();
        for (String name : List.of("monster.moss.MossPayload", "world.snow.dream.CarpetVisualPayload", "world.snow.dream.DreamVisualPayload",
                "world.snow.dream.DreamScarePayload", "audio.NightMusicPayload", "pollution.SlotPollutionPayload",
                "world.transition.TransitionPayload", "world.transition.SnowEntryPayload", "world.hell.HellMusicPayload",
                "world.hell.HellHeadStagePayload", "world.hell.HellRetaliationPayload", "world.mine.MineProgressPayload",
                "world.mine.MineBonusPayload", "reward.RewardPayload")) {
            Class<?> payload = Class.forName("dev.nightfall." + name);
            // Takes the first public field of type Consumer on the payload class, which holds its
            // client handler.
            Field handler = Arrays.stream(payload.getFields()).filter(f -> f.getType() == Consumer.class).findFirst().orElseThrow();
            // The no-op default is a lambda of the payload class itself; client setup replaces it.
            assertFalse(handler.get(null).getClass().getName().startsWith(payload.getName() + "$$"), name);
        }
        // The same check, applied to the moss flag that the client sets up in MossEvents.
        assertFalse(MossEvents.clientHasMoss.getClass().getName().startsWith(MossEvents.class.getName() + "$$"));
    }

    @Test
    void theSlotPollutionMaskReachesTheClient() {
        SinglePlayerStart host = TestHost.get();
        // Clears the mask first, so that add 3 leaves exactly three bits set.
        TestHost.run("nightfall pollution clear", "nightfall pollution enabled true", "nightfall pollution add 3");
        long server = SlotPollution.mask(host.player);
        assertEquals(3, Long.bitCount(server));
        // The client player's mask must equal the server's, bit for bit.
        assertEquals(server, SlotPollution.mask(host.client.player));
        TestHost.run("nightfall pollution clear");
        // Clearing the mask on the server must also reach the client as 0.
        assertEquals(0, SlotPollution.mask(host.client.player));
    }

    @Test
    void leavingHellWithNoSavedReturnLandsAtTheOverworldSpawn() {
        SinglePlayerStart host = TestHost.get();
        TestHost.run("nightfall hell enter");
        assertTrue(HellDimension.isHell(host.player.level()));
        // Removing the saved tag after entering leaves leave with no return point.
        host.player.getPersistentData().remove("NightfallHellReturn");
        TestHost.run("nightfall hell leave");
        assertEquals(host.server.overworld(), host.player.level());
        // Only x is compared, within 0.01 of the spawn block's centre.
        assertEquals(Vec3.atBottomCenterOf(host.server.overworld().getSharedSpawnPos()).x, host.player.getX(), 0.01);
    }

    @Test
    void aStageFiveProgressPayloadKeepsThirtyOfThirty() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.SHARED);
        // Count 30 and goal 30 are both written and then read back from the same buffer, which
        // decode reads from its start.
        MineProgressPayload.CODEC.encode(buf, new MineProgressPayload(true, true, 30, 5, false, 30, false));
        MineProgressPayload decoded = MineProgressPayload.CODEC.decode(buf);
        assertEquals(30, decoded.count());
        assertEquals(30, decoded.goal());
    }
}
