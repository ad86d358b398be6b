// Stand-in for NeoForge's single-player start: loads the mod as NeoForge does, runs the integrated server and client, and reads console lines.
package net.neoforged.fml.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class SinglePlayerStart {
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/");

    public final String modId;
    public final IEventBus modBus = new net.neoforged.bus.EventBus(true);
    public final ModContainer container;
    public final Object mod;
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final List<RegisterShadersEvent.Registration> shaders = new ArrayList<>();
    public final Map<ResourceLocation, DimensionSpecialEffects> skies = new HashMap<>();
    public final RegisterColorHandlersEvent.Item colors = new RegisterColorHandlersEvent.Item();
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    /** Loads the mod, starts the server with every level and logs the operator "Dev" in. */
    public SinglePlayerStart() throws Exception {
        Path root = modRoot();
        modId = Files.readAllLines(root.resolve("META-INF/neoforge.mods.toml")).stream()
                .filter(line -> line.trim().startsWith("modId")).map(line -> line.split("\"")[1]).findFirst().orElseThrow();
        container = new ModContainer(modId, modBus);
        Class<?> modClass = null;
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (HOST_PACKAGES.stream().anyMatch(name::startsWith)) continue;
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, getClass().getClassLoader()));
            }
        }
        for (Class<?> type : classes) {
            Mod annotation = type.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId)) modClass = type;
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
        mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        // Automatic subscribers: the mod bus only when asked for, the game bus otherwise; this is a client.
        for (Class<?> type : classes) {
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || !Arrays.asList(annotation.value()).contains(Dist.CLIENT)) continue;
            if (!annotation.modid().isEmpty() && !annotation.modid().equals(modId)) continue;
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            subscribers.add(type);
        }
        BuiltInRegistries.CHUNK_GENERATOR.register(ResourceLocation.withDefaultNamespace("flat"), FlatLevelSource.CODEC);
        RegisterEvent.fireAll(modBus);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        // Both setup events are posted one after the other on this thread, and
        // ParallelDispatchEvent here runs enqueued work at once. NeoForge instead dispatches these
        // events to mods in parallel and runs enqueued work afterward on the main thread.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(renderers);
        modBus.post(new EntityRenderersEvent.AddLayers(client.getEntityRenderDispatcher().getSkinMap(), client.getEntityModels()));
        modBus.post(new RegisterShadersEvent(ResourceProvider.fromClasspath(), shaders));
        // The game hands each loaded shader to its registration's callback.
        shaders.forEach(shader -> shader.onLoaded().accept(shader.shader()));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(skies));
        modBus.post(colors);
        client.getEntityRenderDispatcher().registerAll(renderers.getRenderers());
        client.resourceManager = ResourceManager.classpath();

        LevelStorageSource.LevelStorageAccess storage = new LevelStorageSource(System.getProperty("nightfall.saves") != null
                ? Path.of(System.getProperty("nightfall.saves")) : Files.createTempDirectory("nightfall-world")).createAccess("world");
        WorldOptions options = new WorldOptions(0L, false, false);
        ServerLevelData levelData = new ServerLevelData() { };
        WorldData worldData = new WorldData() {
            @Override public ServerLevelData overworldData() { return levelData; }
            @Override public WorldOptions worldGenOptions() { return options; }
        };
        loadDataRegistries();
        server = new MinecraftServer(storage, worldData, new StructureTemplateManager(storage), new Commands());
        container.loadConfigs(ModConfig.Type.SERVER, storage.getLevelPath(LevelResource.ROOT).resolve("serverconfig"));
        // Here the overworld gets a noise generator with one fixed biome and settings of min y
        // -64, height 384 and sea level 63. Vanilla's overworld instead uses a multi-noise biome
        // source.
        ChunkGenerator flat = new NoiseBasedChunkGenerator(new FixedBiomeSource(Holder.direct(new Biome())),
                Holder.direct(new NoiseGeneratorSettings(-64, 384, 63)));
        addLevel(Level.OVERWORLD, new LevelStem(Holder.direct(DimensionType.OVERWORLD), flat), levelData, options);
        for (Map.Entry<ResourceLocation, JsonObject> dimension : data("dimension").entrySet()) {
            JsonObject json = dimension.getValue();
            ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
            JsonObject type = data("dimension_type").get(typeId);
            DimensionType dimensionType = new DimensionType(type.has("fixed_time") ? OptionalLong.of(type.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                    type.get("has_skylight").getAsBoolean(), type.get("has_ceiling").getAsBoolean(), type.get("min_y").getAsInt(),
                    type.get("height").getAsInt(), type.get("logical_height").getAsInt(), type.get("ambient_light").getAsFloat());
            JsonObject generator = json.getAsJsonObject("generator");
            MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.get(ResourceLocation.parse(generator.get("type").getAsString()));
            if (codec == null) throw new IllegalStateException("Unknown chunk generator " + generator.get("type") + " in " + dimension.getKey());
            addLevel(ResourceKey.create(Registries.DIMENSION, dimension.getKey()),
                    new LevelStem(Holder.direct(dimensionType), codec.decode(generator).getOrThrow()), levelData, options);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // The UUID is hashed from the bytes of "Dev" alone. Vanilla offline players hash
        // "OfflinePlayer:" followed by the name, so the two UUIDs differ for the same name.
        player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev"), ClientInformation.createDefault());
        player.setPermissionLevel(4);
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        syncClient();
        // The client follows the player into another level at once, as the host's respawn packet comes
        // before any payload sent after the move.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST, false,
                net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent.class,
                event -> { if (event.getEntity() == player) syncClient(); });
    }

    /** The datapack's registry entries the mod looks up: biomes, noise settings, damage types, enchantments and item tags. */
    private static void loadDataRegistries() throws IOException {
        RegistryAccess registries = RegistryAccess.SHARED;
        data("worldgen/biome").forEach((id, json) -> registries.registryOrThrow(Registries.BIOME).register(id, new Biome(json.get("temperature").getAsFloat())));
        data("worldgen/noise_settings").forEach((id, json) -> registries.registryOrThrow(Registries.NOISE_SETTINGS).register(id,
                new NoiseGeneratorSettings(json.getAsJsonObject("noise").get("min_y").getAsInt(), json.getAsJsonObject("noise").get("height").getAsInt(),
                        json.get("sea_level").getAsInt())));
        data("damage_type").forEach((id, json) -> registries.registryOrThrow(Registries.DAMAGE_TYPE).register(id,
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        data("enchantment").forEach((id, json) -> registries.registryOrThrow(Registries.ENCHANTMENT).register(id,
                new Enchantment(Component.translatable(json.getAsJsonObject("description").get("translate").getAsString()), json.get("max_level").getAsInt())));
        // The vanilla structure the mod looks up by key (its placement is the host's data, not modelled).
        registries.registryOrThrow(Registries.STRUCTURE).register(net.minecraft.world.level.levelgen.structure.BuiltinStructures.WOODLAND_MANSION.location(),
                new net.minecraft.world.level.levelgen.structure.Structure());
        for (ResourceKey<MultiNoiseBiomeSourceParameterList> preset : List.of(MultiNoiseBiomeSourceParameterLists.OVERWORLD, MultiNoiseBiomeSourceParameterLists.NETHER))
            registries.registryOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST).register(preset.location(),
                    new MultiNoiseBiomeSourceParameterList(new MultiNoiseBiomeSourceParameterList.Preset(preset.location())));
        // Item tags of the datapack; vanilla items are registered by loading Items, unknown ids are skipped.
        net.minecraft.world.item.Item air = net.minecraft.world.item.Items.AIR;
        data("tags/item").forEach((id, json) -> json.getAsJsonArray("values").forEach(value -> {
            net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(value.getAsString()));
            if (item != air) item.tagSet().add(net.minecraft.tags.TagKey.create(Registries.ITEM, id));
        }));
    }

    private void addLevel(ResourceKey<Level> key, LevelStem stem, ServerLevelData levelData, WorldOptions options) {
        ServerLevel level = new ServerLevel(server, Runnable::run, server.nightfall$storage(), levelData, key, stem, null,
                false, options.seed(), List.of(), true, null);
        server.forgeGetWorldMap().put(key, level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    /** The classpath root holding the mod's metadata. */
    private static Path modRoot() throws Exception {
        URI uri = SinglePlayerStart.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI();
        if (uri.getScheme().equals("jar")) {
            FileSystem jar = FileSystems.newFileSystem(uri, Map.of());
            return jar.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    /** Every data/&lt;namespace&gt;/&lt;folder&gt;/*.json on the classpath, by id. */
    public static Map<ResourceLocation, JsonObject> data(String folder) throws IOException {
        Map<ResourceLocation, JsonObject> found = new HashMap<>();
        for (var url : java.util.Collections.list(SinglePlayerStart.class.getClassLoader().getResources("data"))) {
            Path data;
            try {
                data = url.getProtocol().equals("jar") ? FileSystems.newFileSystem(url.toURI(), Map.of()).getPath("/data") : Path.of(url.toURI());
            } catch (Exception e) {
                throw new IOException(e);
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                            String path = dir.relativize(file).toString().replace('\\', '/');
                            try (InputStream in = Files.newInputStream(file)) {
                                found.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - 5)), JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /** One game tick: the server with its levels, entities and players, then the client. */
    public void tick() {
        server.tickServer(() -> true);
        syncClient();
        ClientLevel.runOn(true, () -> {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            client.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            // One frame is rendered per tick, always at a partial tick of 1.0. The real client
            // renders frames between ticks and passes the fraction of the tick that has elapsed.
            client.gameRenderer.render(partialTick -> 1.0F);
        });
    }

    /** Points the client's level and player at views of the local player's current level. */
    private void syncClient() {
        ClientLevel level = ClientLevel.viewOf(player.serverLevel());
        if (client.level != level || client.player == null) {
            client.level = level;
            client.player = new LocalPlayer(client, level, new ClientPacketListener(), player.getGameProfile());
        }
        client.player.setId(player.getId());
        client.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        client.player.setDeltaMovement(player.getDeltaMovement());
        // The host sends the player's effects to its client.
        client.player.removeAllEffects();
        player.getActiveEffects().forEach(client.player::addEffect);
    }

    /** Runs one console line: the player's hands, a wait, or a command as the player. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        ServerLevel level = player.serverLevel();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        switch (w[0]) {
            case "" -> { }
            case "wait" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) tick(); }
            case "slot" -> player.getInventory().selected = Integer.parseInt(w[1]);
            case "respawn" -> { if (!player.isAlive()) server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED); }
            case "menu" -> player.containerMenu.clicked(Integer.parseInt(w[1]), 0, ClickType.PICKUP, player);
            case "use" -> {
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return;
                player.setItemInHand(hand, player.getItemInHand(hand).getItem().use(level, player, hand).getObject());
            }
            case "useon", "click", "break" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                if (w[0].equals("click")) NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP,
                        PlayerInteractEvent.LeftClickBlock.Action.START));
                else if (w[0].equals("break")) player.gameMode.destroyBlock(pos);
                else if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)).isCanceled()
                        && !level.getBlockState(pos).useWithoutItem(level, player, hit).consumesAction())
                    player.getItemInHand(hand).getItem().useOn(new UseOnContext(player, hand, hit));
            }
            case "interact", "attack" -> {
                Entity target = level.getEntities(player, player.getBoundingBox().inflate(8), Entity::isAlive).stream()
                        .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
                if (target == null) System.out.println("[error] No entity within reach");
                else if (w[0].equals("attack")) player.attack(target);
                else if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target)).isCanceled())
                    player.interactOn(target, hand);
            }
            default -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
        }
    }

    /** Ends the game as a stopping server: the player leaves (and is saved), every level's data and the SERVER config are saved. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.getPlayerList().remove(player);
        for (ServerLevel level : server.getAllLevels()) level.save(null, true, false);
        container.saveConfigs(ModConfig.Type.SERVER);
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public static void main(String[] args) throws Exception {
        SinglePlayerStart host = new SinglePlayerStart();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(end);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        // Twenty ticks a second; lines run between ticks, and "wait n" holds the next line back n ticks.
        long next = System.nanoTime();
        int held = 0;
        while (true) {
            String line = held > 0 ? null : lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == end) break;
            if (line != null) {
                if (line.trim().startsWith("wait ")) held = Integer.parseInt(line.trim().substring(5).trim());
                else host.run(line);
                continue;
            }
            long now = System.nanoTime();
            if (now < next) {
                Thread.sleep(Math.max(0, (next - now) / 1_000_000));
                continue;
            }
            host.tick();
            if (held > 0) held--;
            next += 50_000_000L;
        }
        host.stop();
        System.exit(0);
    }
}
