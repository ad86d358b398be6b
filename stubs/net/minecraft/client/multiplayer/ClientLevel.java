// Stand-in for Minecraft's ClientLevel: the client's view of a level, reading blocks, time and entities from it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.client.model.data.ModelDataManager;

public class ClientLevel extends Level {
    private static final Map<Level, ClientLevel> VIEWS = new HashMap<>();
    private static boolean clientSide;
    private final Level source;
    private final ModelDataManager modelDataManager = new ModelDataManager(this);

    /** A client view of the given (server) level: blocks, time and entities are read from it. */
    public ClientLevel(Level source) {
        // Unlike Minecraft's, this level holds no entities or chunks of its own and reads them
        // from the source level.
        super(source.getLevelData(), source.dimension(), source.registryAccess(), source.dimensionTypeRegistration(), true);
        this.source = source;
    }

    public Level source() {
        return source;
    }

    /** The one client view of a (server) level. */
    public static ClientLevel viewOf(Level level) {
        return level instanceof ClientLevel view ? view : VIEWS.computeIfAbsent(level, ClientLevel::new);
    }

    /**
     * Runs a part of the game on the client's side (its tick, its payload handlers) or the server's. The host shares
     * entity objects between the two, so while the client's part runs an entity reports the client view as its level,
     * as a client entity does.
     */
    public static void runOn(boolean client, Runnable part) {
        boolean was = clientSide;
        clientSide = client;
        try {
            part.run();
        } finally {
            clientSide = was;
        }
    }

    public static boolean clientSide() {
        return clientSide;
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entityList());
    }

    public int getEntityCount() {
        return entityList().size();
    }

    @Override
    public List<Entity> entityList() {
        return source.entityList();
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity entity : entityList()) if (entity instanceof AbstractClientPlayer player) out.add(player);
        AbstractClientPlayer local = Minecraft.getInstance().player;
        if (local != null && Minecraft.getInstance().level == this && !out.contains(local)) out.add(local);
        return out;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public int getBrightness(net.minecraft.world.level.LightLayer layer, BlockPos pos) {
        return source.getBrightness(layer, pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return source.getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    /** The client has the chunks the server has made (it never asks for more). */
    @Override
    public boolean hasChunk(int x, int z) {
        return source.getChunkSource().getChunk(x, z, false) != null;
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public float getRainLevel(float partialTick) {
        return source.getRainLevel(partialTick);
    }

    @Override
    public float getThunderLevel(float partialTick) {
        return source.getThunderLevel(partialTick);
    }

    @Override
    public int getSkyDarken() {
        return source.getSkyDarken();
    }

    public ModelDataManager getModelDataManager() {
        return modelDataManager;
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource soundSource, float volume,
                               float pitch, boolean distanceDelay) {
        // distanceDelay is ignored; Minecraft delays distant sounds by their distance.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, soundSource, volume, pitch,
                RandomSource.create(random.nextLong()), x, y, z));
    }

    @Override
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource soundSource, float volume, float pitch,
                               boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, soundSource, volume, pitch,
                distanceDelay);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Every particle is created; Minecraft routes this through the level renderer, which culls
        // by distance and particle setting.
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
