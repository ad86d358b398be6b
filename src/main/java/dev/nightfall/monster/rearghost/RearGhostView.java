/*
 * Carries the camera position, look direction and first-person flag that a client reports to the
 * server. receive checks each report and keeps the latest per player together with its game time
 * and dimension; freshCamera, canAttach and behindCamera each read that entry and apply their own
 * age limits. Position travels as doubles and look as floats, and register binds the payload to
 * client-to-server play traffic.
 */
package dev.nightfall.monster.rearghost;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The host's camera position and look direction, as reported by the client. */
public record RearGhostView(Vec3 position, Vec3 look, boolean firstPerson)
        implements CustomPacketPayload {
    public static final Type<RearGhostView> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "rearghost_view"));
    /**
     * One entry per player, overwritten by each accepted report; weak keys let entries go with the
     * player object.
     */
    private static final Map<Player, View> VIEWS = new WeakHashMap<>();

    private record View(RearGhostView value, long time, ResourceKey<Level> dimension) {
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, RearGhostView> CODEC =
            new StreamCodec<>() {
                @Override
                public RearGhostView decode(RegistryFriendlyByteBuf buffer) {
                    // Read order must match encode: three doubles, three floats, then the boolean.
                    return new RearGhostView(
                            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                            new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()),
                            buffer.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, RearGhostView view) {
                    buffer.writeDouble(view.position.x);
                    buffer.writeDouble(view.position.y);
                    buffer.writeDouble(view.position.z);
                    buffer.writeFloat((float) view.look.x);
                    buffer.writeFloat((float) view.look.y);
                    buffer.writeFloat((float) view.look.z);
                    buffer.writeBoolean(view.firstPerson);
                }
            };

    public static void receive(Player player, RearGhostView view) {
        // Rejected reports are dropped silently and the previous entry stays. Position must be
        // within 10 blocks of the eyes; look must be near unit length, e.g. (0, 0, 1) passes and
        // (0, 0, 2) fails.
        if (!Double.isFinite(view.position.lengthSqr()) || !Double.isFinite(view.look.lengthSqr())
                || view.position.distanceToSqr(player.getEyePosition()) > 100.0
                || view.look.lengthSqr() < 0.9 || view.look.lengthSqr() > 1.1) return;
        VIEWS.put(player, new View(view, player.level().getGameTime(),
                player.level().dimension()));
    }

    /** The last report if it is recent, in this dimension and near the eyes; otherwise null. */
    public static RearGhostView freshCamera(Player player) {
        View view = VIEWS.get(player);
        return view != null
                && view.dimension.equals(player.level().dimension())
                && player.level().getGameTime() - view.time <= 5
                && view.value.position.distanceToSqr(player.getEyePosition()) <= 100.0
                ? view.value : null;
    }

    /** Only a host recently reported in first person can be attached to. */
    public static boolean canAttach(Player player) {
        View view = VIEWS.get(player);
        return view != null
                && player.level().getGameTime() - view.time <= 20
                && view.value.firstPerson;
    }

    /**
     * Whether the point lies behind the recently reported camera, measured along its look
     * direction.
     */
    public static boolean behindCamera(Player player, Vec3 point) {
        View view = VIEWS.get(player);
        // Example: camera at (0, 64, 0) looking (0, 0, 1); point (0, 64, -2) gives a dot of -2,
        // which is behind, while (0, 64, -0.3) gives -0.3, which is not.
        if (view == null || player.level().getGameTime() - view.time > 20) return false;
        // At least half a block behind the camera plane.
        return point.subtract(view.value.position).dot(view.value.look) < -0.5;
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // The lambda's player is the sending client's server-side player.
        event.registrar("1").playToServer(TYPE, CODEC,
                (packet, context) -> receive(context.player(), packet));
    }

    @Override
    public Type<RearGhostView> type() {
        return TYPE;
    }
}
