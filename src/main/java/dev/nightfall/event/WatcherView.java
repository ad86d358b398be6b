/*
 * Carries a report from client to server on how the player sees a watcher: whether it is visible
 * and focused, where the client places it, and the camera position and look direction. The handler
 * finds the entity by id in the sender's level and passes the view to Watcher.observe, which makes
 * its own checks.
 */
package dev.nightfall.event;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WatcherView(int id, boolean visible, boolean focused, Vec3 actorPosition, Vec3 camera, Vec3 look)
    implements CustomPacketPayload {
  public static final Type<WatcherView> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "watcher_view"));
  /**
   * Fields are read in the order they are written; the look travels as three floats, so its length
   * can drift a little, within the tolerance observe allows.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, WatcherView> CODEC = new StreamCodec<>() {
    public WatcherView decode(RegistryFriendlyByteBuf buf) { return new WatcherView(buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
      new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
      new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat())); }
    public void encode(RegistryFriendlyByteBuf buf, WatcherView v) { buf.writeVarInt(v.id); buf.writeBoolean(v.visible); buf.writeBoolean(v.focused);
      buf.writeDouble(v.actorPosition.x); buf.writeDouble(v.actorPosition.y); buf.writeDouble(v.actorPosition.z);
      buf.writeDouble(v.camera.x); buf.writeDouble(v.camera.y); buf.writeDouble(v.camera.z);
      buf.writeFloat((float) v.look.x); buf.writeFloat((float) v.look.y); buf.writeFloat((float) v.look.z); }
  };
  @Override public Type<WatcherView> type() { return TYPE; }
  /**
   * Registers the payload for play-to-server under version "4"; the handler gets the sending
   * player from the context.
   */
  public static void register(RegisterPayloadHandlersEvent e) { e.registrar("4").playToServer(TYPE, CODEC, (WatcherView view, IPayloadContext context) -> {
    Player player = context.player();
    if (!(player instanceof ServerPlayer p)) return;
    Entity entity = p.level().getEntity(view.id);
    if (entity instanceof Watcher w &&
        (w.phase != 2 || view.actorPosition.distanceToSqr(w.position()) < .0625)) w.observe(p, view.visible, view.focused, view.camera, view.look); }); }
}
