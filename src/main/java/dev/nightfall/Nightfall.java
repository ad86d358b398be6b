/*
 * Mod entry point. It declares the mod's own entity types and items as lazy suppliers in two
 * deferred registers under the nightfall namespace. Its constructor, run with the mod event bus,
 * attaches these and many other registers to that bus and adds payload-registration listeners. It
 * also adds the attribute listener, registers the server config spec, and hooks gameplay listeners
 * on the global NeoForge event bus. The supplier fields resolve to real objects only after the
 * registry events the constructor subscribes them to have fired, so nothing may call get() on them
 * during class loading.
 */
package dev.nightfall;

import dev.nightfall.event.WatcherView;
import dev.nightfall.monster.moss.MossDebugWand;
import dev.nightfall.monster.moss.MossEvents;
import dev.nightfall.monster.moss.MossPayload;
import dev.nightfall.npc.NightNpc;
import dev.nightfall.story.StoryItem;
import dev.nightfall.world.NightDirector;
import dev.nightfall.world.mine.MineMapItem;
import dev.nightfall.world.snow.dream.CarpetVisualPayload;
import dev.nightfall.world.snow.dream.DreamScarePayload;
import dev.nightfall.world.snow.dream.DreamVisualPayload;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Nightfall.ID)
public final class Nightfall {
    /**
     * The namespace for both deferred registers, the creative tab's item filter, and the
     * nightfall: prefix repeated in each build() string below.
     */
    public static final String ID = "nightfall";

    /**
     * Holds the entity type factories declared in this class; none of them exists until ENTITIES
     * is attached to the mod bus in the constructor and the entity type registry event runs.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, ID);
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, ID);

    /**
     * Registered as MISC rather than MONSTER, with a 0.6 by 1.8 block hitbox and a client tracking
     * range of 10 chunks.
     */
    public static final Supplier<EntityType<NightNpc>> NIGHT_NPC = ENTITIES.register("night",
            () -> EntityType.Builder.of(NightNpc::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).build("nightfall:night"));
    /**
     * Both tool items are limited to one per stack; MossDebugWand and RoomEditorWand supply their
     * own behavior.
     */
    public static final Supplier<Item> MOSS_WAND = ITEMS.register("moss_debug_wand",
            () -> new MossDebugWand(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> ROOM_EDITOR_WAND = ITEMS.register("room_editor_wand",
            () -> new dev.nightfall.world.snow.editor.RoomEditorWand(new Item.Properties().stacksTo(1)));
    /**
     * Plain material items with default properties: they have no behavior beyond existing in the
     * registry and the creative tab.
     */
    public static final Supplier<Item> BLACK_SEEDS = ITEMS.register("black_seeds",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SLAG_5 = ITEMS.register("black_slag_5",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_STONE_5 = ITEMS.register("dark_stone_5",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SLAG_4 = ITEMS.register("black_slag_4",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_STONE_4 = ITEMS.register("dark_stone_4",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> MINE_IRON = ITEMS.register("mine_iron",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SLAG_3 = ITEMS.register("black_slag_3",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_STONE_3 = ITEMS.register("dark_stone_3",
            () -> new Item(new Item.Properties()));
    /**
     * updateInterval(1) sends movement updates to clients every tick instead of the vanilla
     * default of 3, keeping fast-moving ghosts smooth; the tracking range is 12 chunks.
     */
    public static final Supplier<EntityType<dev.nightfall.monster.enderghost.EnderGhost>> ENDER_GHOST = ENTITIES.register("ender_ghost",
            () -> EntityType.Builder.of(dev.nightfall.monster.enderghost.EnderGhost::new, MobCategory.MONSTER)
                    .sized(0.55F, 2.0F).clientTrackingRange(12).updateInterval(1).build("nightfall:ender_ghost"));
    /**
     * Sends updates every 2 ticks and is tracked within 8 chunks, which is less frequent and
     * closer than the ender ghost.
     */
    public static final Supplier<EntityType<dev.nightfall.monster.creeperghost.CreeperGhost>> CREEPER_GHOST = ENTITIES.register("creeper_ghost",
            () -> EntityType.Builder.of(dev.nightfall.monster.creeperghost.CreeperGhost::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.7F).clientTrackingRange(8).updateInterval(2).build("nightfall:creeper_ghost"));
    public static final Supplier<Item> BLACK_SLAG_2 = ITEMS.register("black_slag_2",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_STONE_2 = ITEMS.register("dark_stone_2",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_STONE = ITEMS.register("dark_stone",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> MINE_MAP = ITEMS.register("mine_map",
            () -> new MineMapItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> BLACK_SLAG = ITEMS.register("black_slag",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SNOW = ITEMS.register("black_snowball",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SNOW_3 = ITEMS.register("black_snowball_3",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SNOW_4 = ITEMS.register("black_snowball_4",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SNOW_5 = ITEMS.register("black_snowball_5",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_HEART_2 = ITEMS.register("dark_heart_2",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_HEART_3 = ITEMS.register("dark_heart_3",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_HEART_4 = ITEMS.register("dark_heart_4",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_HEART_5 = ITEMS.register("dark_heart_5",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> BLACK_SNOW_2 = ITEMS.register("black_snowball_2",
            () -> new Item(new Item.Properties()));
    public static final Supplier<Item> DARK_HEART = ITEMS.register("dark_heart",
            () -> new Item(new Item.Properties()));
    /**
     * Both story items are built by StoryItem from a Kind value alone, so their properties come
     * from that class rather than from here.
     */
    public static final Supplier<Item> DREAM_STONE = ITEMS.register("dream_stone",
            () -> new StoryItem(StoryItem.Kind.STONE));
    public static final Supplier<Item> DREAM_KEY = ITEMS.register("dream_key",
            () -> new StoryItem(StoryItem.Kind.KEY));
    /**
     * An anonymous Item subclass whose only change is fuel value: it ignores both the stack and
     * the recipe type and always returns 12,000 ticks. At the standard 200-tick furnace cook time,
     * that is 60 items per piece.
     */
    public static final Supplier<Item> BLACK_COAL = ITEMS.register("black_coal",
            () -> new Item(new Item.Properties()) {
                @Override
                public int getBurnTime(net.minecraft.world.item.ItemStack stack,
                        net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
                    return 12_000;
                }
            });
    /**
     * Its hitbox is 0.9 by 2.9 blocks; attributes() gives this type the vanilla Warden attribute
     * set, not one of its own.
     */
    public static final Supplier<EntityType<dev.nightfall.world.snow.dream.DreamListener>> DREAM_LISTENER = ENTITIES.register("dream_listener",
            () -> EntityType.Builder.of(dev.nightfall.world.snow.dream.DreamListener::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.9F).clientTrackingRange(10).build("nightfall:dream_listener"));
    /**
     * DreamRunner and WindowGhost both update every tick and share the 0.6 by 1.8 player-sized
     * hitbox.
     */
    public static final Supplier<EntityType<dev.nightfall.world.snow.dream.DreamRunner>> DREAM_RUNNER = ENTITIES.register("dream_runner",
            () -> EntityType.Builder.of(dev.nightfall.world.snow.dream.DreamRunner::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1)
                    .build("nightfall:dream_runner"));
    public static final Supplier<EntityType<dev.nightfall.world.snow.dream.WindowGhost>> WINDOW_GHOST = ENTITIES.register("window_ghost",
            () -> EntityType.Builder.of(dev.nightfall.world.snow.dream.WindowGhost::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(12).updateInterval(1)
                    .build("nightfall:window_ghost"));
    public static final Supplier<EntityType<dev.nightfall.monster.darkness.DarknessEntity>> DARKNESS = ENTITIES.register("darkness",
            () -> EntityType.Builder.of(dev.nightfall.monster.darkness.DarknessEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(8).build("nightfall:darkness"));
    /**
     * A 0.7 block square hitbox, low enough for the crawler to fit through small gaps, with
     * per-tick position updates.
     */
    public static final Supplier<EntityType<dev.nightfall.monster.centipede.CentipedeEntity>> CENTIPEDE = ENTITIES.register("centipede",
            () -> EntityType.Builder.of(dev.nightfall.monster.centipede.CentipedeEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 0.7F).clientTrackingRange(8).updateInterval(1)
                    .build("nightfall:centipede"));
    public static final Supplier<EntityType<dev.nightfall.monster.rearghost.RearGhostEntity>> REARGHOST = ENTITIES.register("rearghost",
            () -> EntityType.Builder.of(dev.nightfall.monster.rearghost.RearGhostEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(8).updateInterval(1).build("nightfall:rearghost"));
    /**
     * The registry path is event_watcher, so its id is nightfall:event_watcher even though the
     * field is named WATCHER.
     */
    public static final Supplier<EntityType<dev.nightfall.event.Watcher>> WATCHER =
            ENTITIES.register("event_watcher", () -> EntityType.Builder.of(dev.nightfall.event.Watcher::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1).build("nightfall:event_watcher"));

    /**
     * NeoForge calls this during mod construction, passing the mod-specific bus and this mod's
     * container. Everything here only subscribes registers and listeners, so all of it has to
     * happen now, before the bus fires its registration events.
     */
    public Nightfall(IEventBus bus, ModContainer container) {
        dev.nightfall.reward.RewardContent.register(bus);
        dev.nightfall.NightfallCreativeTab.register(bus);
        dev.nightfall.world.mine.MineTerrain.TYPES.register(bus);
        // Method references are bound to whatever event type each register method accepts, so each
        // payload class adds its network payload types when the mod bus fires that event.
        bus.addListener(dev.nightfall.world.mine.MineProgressPayload::register);
        // Attaching ENTITIES and ITEMS is what binds every Supplier field above. Without it, the
        // get() calls in attributes() and in the creative tab would have nothing to resolve.
        ENTITIES.register(bus); ITEMS.register(bus);
        dev.nightfall.world.snow.dream.DreamHearth.BLOCKS.register(bus);
        dev.nightfall.world.snow.dream.DreamHearth.ENTITIES.register(bus);
        dev.nightfall.world.snow.SnowWorldgen.GENERATORS.register(bus);
        dev.nightfall.world.mine.MineWorldgen.GENERATORS.register(bus);
        dev.nightfall.world.hell.HellWorldgen.GENERATORS.register(bus);
        dev.nightfall.world.hell.HellWorldgen.BLOCKS.register(bus);
        dev.nightfall.monster.HorrorSounds.REGISTER.register(bus);
        dev.nightfall.world.hell.HellAnimalSounds.register(bus);
        dev.nightfall.monster.centipede.CentipedeSounds.register(bus);
        // Registered on the mod bus because attribute creation is a mod-bus event; see attributes
        // below.
        bus.addListener(this::attributes);
        bus.addListener(MossPayload::register);
        bus.addListener(WatcherView::register);
        bus.addListener(DreamVisualPayload::register);
        bus.addListener(CarpetVisualPayload::register);
        bus.addListener(DreamScarePayload::register);
        bus.addListener(dev.nightfall.audio.NightMusicPayload::register);
        bus.addListener(dev.nightfall.pollution.SlotPollutionPayload::register);
        bus.addListener(dev.nightfall.world.transition.TransitionPayload::register);
        bus.addListener(dev.nightfall.world.transition.SnowEntryPayload::register);
        bus.addListener(dev.nightfall.world.hell.HellMusicPayload::register);
        bus.addListener(dev.nightfall.world.hell.HellHeadStagePayload::register);
        bus.addListener(dev.nightfall.world.hell.HellRetaliationPayload::register);
        bus.addListener(dev.nightfall.monster.rearghost.RearGhostView::register);
        bus.addListener(dev.nightfall.world.mine.MineBonusPayload::register);
        // Passing a Class registers that class's static event-handler methods on the global game
        // bus.
        NeoForge.EVENT_BUS.register(MossEvents.class);
        // SERVER type makes the NightConfig values apply per loaded world, so gameplay code can
        // read them only once a server has loaded the config.
        container.registerConfig(ModConfig.Type.SERVER, NightConfig.SPEC);
        // From here on, listeners go to the global game bus, not the mod bus. They cover the world
        // director's ticks and joins, command registration, and both transition handlers.
        NeoForge.EVENT_BUS.addListener(NightDirector::tick);
        NeoForge.EVENT_BUS.addListener(NightDirector::join);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.debug.NightCommands::register);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.MineTransition::tick);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.SnowEntryTransition::tick);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.SnowEntryTransition::breaking);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.SnowEntryTransition::fall);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.SnowEntryTransition::logout);
        // Both transitions get a server-stopping listener next to their tick listeners, so their
        // per-server state is handled at shutdown as well.
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.SnowEntryTransition::stopping);
        NeoForge.EVENT_BUS.addListener(dev.nightfall.world.transition.MineTransition::stopping);
    }

    /**
     * Supplies one attribute set for each of the ten types in ENTITIES. A type left out here would
     * have no attributes when it spawns. It runs after the entity registry event, so each get() is
     * already bound.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(NIGHT_NPC.get(), NightNpc.attributes().build());
        event.put(CREEPER_GHOST.get(), dev.nightfall.monster.creeperghost.CreeperGhost.attributes().build());
        event.put(ENDER_GHOST.get(), dev.nightfall.monster.enderghost.EnderGhost.attributes().build());
        event.put(WATCHER.get(), dev.nightfall.event.Watcher.attributes().build());
        event.put(DREAM_RUNNER.get(), dev.nightfall.world.snow.dream.DreamRunner.attributes().build());
        // The dream listener reuses the vanilla Warden attribute builder instead of a builder of
        // its own.
        event.put(DREAM_LISTENER.get(), net.minecraft.world.entity.monster.warden.Warden.createAttributes().build());
        event.put(WINDOW_GHOST.get(), dev.nightfall.world.snow.dream.WindowGhost.attributes().build());
        event.put(REARGHOST.get(), dev.nightfall.monster.rearghost.RearGhostEntity.attributes().build());
        event.put(DARKNESS.get(), dev.nightfall.monster.darkness.DarknessEntity.attributes().build());
        event.put(CENTIPEDE.get(), dev.nightfall.monster.centipede.CentipedeEntity.attributes().build());
    }
}
