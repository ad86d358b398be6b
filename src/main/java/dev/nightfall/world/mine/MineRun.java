/*
 * Keeps the saved state of one mine round for a level and drives it from rebuild to win. prepare
 * rebuilds the mine area and stocks the supply chest. start turns the hearth's stone and coal into
 * a RUNNING round by placing the coal ores to find. tick credits ore breaks reported into pending,
 * declares the win and later sends participants out. spawn, relocate, removed, actorValid and
 * clearActors keep the one tracked centipede in mob tied to the current run id, and every state
 * change is followed by setDirty so save writes it and load rebuilds it.
 */
package dev.nightfall.world.mine;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.audio.NightMusicSettings;
import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.centipede.SurfaceCrawler;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.snow.dream.DreamHearth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One instance per level, returned by get. Its fields are public and the run is passed to other
 * mine classes such as MineEncounter and MineBonusOres.
 */
public final class MineRun extends SavedData {
    /**
     * GOAL is the stage-one ore target. ORE_COUNT is the exact number of coal ores start must
     * place, and load caps the saved ore list at this size.
     */
    public static final int GOAL = 15, ORE_COUNT = 60;

    public static int goal() { return GOAL; }
    /**
     * Stage 1 needs 15 ores, stages 2 to 4 need 20 and stage 5 needs 30. For example, stage 3
     * fails the first test and passes stage >= 2, giving 20.
     */
    public int objective() { return stage >= 5 ? 30 : stage >= 2 ? 20 : GOAL; }
    /**
     * load clamps stage to 1..5. prepare and a successful relocate reset nonChaseTicks to zero.
     */
    public int stage = 1, nonChaseTicks;
    /**
     * Set once the matching tier stone is found in or put into the supply chest, so each stone is
     * added at most once per prepared mine.
     */
    public boolean tierTwoSupplied, tierThreeSupplied, tierFourSupplied, tierFiveSupplied;
    /**
     * Persistent-data key that marks centipedes spawned for a round. prepare spells the same key
     * out literally.
     */
    public static final String ACTOR = "NightfallMineActor";

    /**
     * Maps dark stone tiers 1 to 5 to their number; any other stack gives 0.
     */
    public static int inputStage(ItemStack stack) {
        return stack.is(Nightfall.DARK_STONE.get()) ? 1 : stack.is(Nightfall.DARK_STONE_2.get()) ? 2 : stack.is(Nightfall.DARK_STONE_3.get()) ? 3 : stack.is(Nightfall.DARK_STONE_4.get()) ? 4 : stack.is(Nightfall.DARK_STONE_5.get()) ? 5 : 0;
    }

    /**
     * Accepts only a dark stone whose tier is within MineProgress.unlocked(); tier 0 always fails
     * the first test.
     */
    public static boolean accepts(ServerLevel level, ItemStack stack) {
        int next = inputStage(stack);
        return next > 0 && next <= MineProgress.get(level.getServer()).unlocked();
    }

    /**
     * For each tier from 2 to 5 that is unlocked and not yet marked, it first looks for that stone
     * anywhere in the chest. If the stone is absent, it puts one in the first empty slot from that
     * tier's start slot on: 7, 8, 9 and 10 for tiers 2 to 5. The flag is set only when the stone
     * is found or placed, so a full chest, or no chest at CHEST, is tried again on the next call.
     */
    public static void supplyTierStones(ServerLevel level) {
        MineRun round = get(level);
        if (!round.tierFourSupplied && MineProgress.get(level.getServer()).unlocked() >= 4
                && level.getBlockEntity(CHEST) instanceof ChestBlockEntity chest) {
            boolean found = false;
            for (int i = 0; i < chest.getContainerSize(); i++) found |= chest.getItem(i).is(Nightfall.DARK_STONE_4.get());
            // Example on a freshly stocked chest with tier 5 unlocked: tier 4 goes to slot 9, tier
            // 5 to slot 10, tier 3 to slot 8 and tier 2 to slot 7.
            if (!found) for (int i = 9; i < chest.getContainerSize(); i++) if (chest.getItem(i).isEmpty()) {
                chest.setItem(i, new ItemStack(Nightfall.DARK_STONE_4.get()));
                chest.setChanged();
                found = true;
                break;
            }
            if (found) { round.tierFourSupplied = true; round.setDirty(); }
        }
        if (!round.tierFiveSupplied && MineProgress.get(level.getServer()).unlocked() >= 5
                && level.getBlockEntity(CHEST) instanceof ChestBlockEntity chest) {
            boolean found = false;
            for (int i = 0; i < chest.getContainerSize(); i++) found |= chest.getItem(i).is(Nightfall.DARK_STONE_5.get());
            if (!found) for (int i = 10; i < chest.getContainerSize(); i++) if (chest.getItem(i).isEmpty()) {
                chest.setItem(i, new ItemStack(Nightfall.DARK_STONE_5.get()));
                chest.setChanged();
                found = true;
                break;
            }
            if (found) { round.tierFiveSupplied = true; round.setDirty(); }
        }
        if (!round.tierThreeSupplied && MineProgress.get(level.getServer()).unlocked() >= 3
                && level.getBlockEntity(CHEST) instanceof ChestBlockEntity chest) {
            boolean found = false;
            for (int i = 0; i < chest.getContainerSize(); i++) found |= chest.getItem(i).is(Nightfall.DARK_STONE_3.get());
            if (!found) for (int i = 8; i < chest.getContainerSize(); i++) if (chest.getItem(i).isEmpty()) {
                chest.setItem(i, new ItemStack(Nightfall.DARK_STONE_3.get()));
                chest.setChanged();
                found = true;
                break;
            }
            if (found) { round.tierThreeSupplied = true; round.setDirty(); }
        }
        round = get(level);
        if (!round.tierTwoSupplied && MineProgress.get(level.getServer()).unlocked() >= 2) {
            if (level.getBlockEntity(CHEST) instanceof ChestBlockEntity chest) {
                // The tier-two block returns as soon as the stone is found or placed.
                for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(Nightfall.DARK_STONE_2.get())) { round.tierTwoSupplied = true; round.setDirty(); return; }
                for (int i = 7; i < chest.getContainerSize(); i++) if (chest.getItem(i).isEmpty()) { chest.setItem(i, new ItemStack(Nightfall.DARK_STONE_2.get())); chest.setChanged(); round.tierTwoSupplied = true; round.setDirty(); return; }
            }
        }
    }
    /**
     * Where the mine is entered. The chest, hearth and legacy lectern all sit at z - 3 from it, at
     * x - 3, x - 2 and x + 2.
     */
    public static final BlockPos ENTRY = new BlockPos(0, -23, 0);
    public static final BlockPos CHEST = ENTRY.offset(-3, 0, -3);
    public static final BlockPos HEARTH = ENTRY.offset(-2, 0, -3);
    public static final BlockPos LECTERN = ENTRY.offset(2, 0, -3);
    /**
     * prepare replaces this id for each rebuilt mine and stamps it on spawned centipedes as
     * MineRunId. actorValid rejects actors whose id differs.
     */
    public String id = UUID.randomUUID().toString();
    /**
     * darkDamage is also true when a loaded save lacks the key. ready lets prepare skip the
     * rebuild and lets start begin a round.
     */
    public boolean ready, rewardIssued, rewardClaimed, darkDamage = true, lecternRemoved;
    public boolean roundCarts;
    public int architectureVersion;
    /**
     * New data starts as WAITING, but load uses ACTIVE when the saved tag has no Encounter key.
     */
    public String encounter = "WAITING";
    public int encounterTicks, hiddenTicks;
    /**
     * load clamps warmup to 0..600 and active and rest to 1..600. migrateOpening multiplies warmup
     * by 20 to get ticks.
     */
    public int warmup = 120, active = 40, rest = 30;
    public double speed = 0.4;
    public String phase = "PREP";
    /**
     * count is the number of ores credited this round. returnTicks of -1 means no return countdown
     * is running.
     */
    public int count, returnTicks = -1;
    /**
     * UUID of the tracked centipede. spawn does nothing while it is set; removed and clearActors
     * clear it.
     */
    public UUID mob;
    /**
     * Participants of the round. start needs at least one, and the round stops when leave removes
     * the last.
     */
    public final Set<UUID> players = new HashSet<>();
    /**
     * Ores still to be credited, packed with BlockPos.asLong. tick removes each one as it is
     * credited.
     */
    public final Set<Long> ores = new HashSet<>();
    /**
     * Reported breaks, keyed by packed ore position with the reporting player's UUID. tick empties
     * the map, and neither save nor load touches it.
     */
    public final Map<Long, UUID> pending = new HashMap<>();

    public boolean running() { return phase.equals("RUNNING"); }
    /**
     * Loads the nightfall_mine_run data on first use, or creates an empty run, and returns the
     * level's stored instance on later calls.
     */
    public static MineRun get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(MineRun::new, MineRun::load), "nightfall_mine_run");
    }
    /**
     * Clamps every number into its legal range. Stage is read first because the count clamp calls
     * objective(): a saved Count of 25 with Stage 2 loads as 20. Missing timing keys fall back to
     * the defaults of a new run.
     */
    private static MineRun load(CompoundTag tag, HolderLookup.Provider registries) {
        MineRun run = new MineRun(); run.stage = Math.clamp(tag.getInt("Stage"), 1, 5); run.nonChaseTicks = Math.max(0, tag.getInt("NonChaseTicks"));
        run.tierTwoSupplied = tag.getBoolean("TierTwoSupplied");
        run.tierThreeSupplied = tag.getBoolean("TierThreeSupplied");
        run.tierFourSupplied = tag.getBoolean("TierFourSupplied");
        run.tierFiveSupplied = tag.getBoolean("TierFiveSupplied");
        if (tag.contains("Id")) run.id = tag.getString("Id");
        run.darkDamage = !tag.contains("DarkDamage") || tag.getBoolean("DarkDamage");
        run.rewardIssued = tag.getBoolean("RewardIssued"); run.rewardClaimed = tag.getBoolean("RewardClaimed");
        run.ready = tag.getBoolean("Ready");
        run.architectureVersion = tag.getInt("ArchitectureVersion");
        run.encounter = tag.contains("Encounter") ? tag.getString("Encounter") : "ACTIVE";
        run.encounterTicks = tag.getInt("EncounterTicks");
        run.warmup = tag.contains("Warmup") ? Math.clamp(tag.getInt("Warmup"), 0, 600) : 120;
        run.active = tag.contains("Active") ? Math.clamp(tag.getInt("Active"), 1, 600) : 40;
        run.rest = tag.contains("Rest") ? Math.clamp(tag.getInt("Rest"), 1, 600) : 30;
        run.speed = tag.contains("Speed") ? Math.clamp(tag.getDouble("Speed"), 0.05, 1.0) : 0.4;
        run.phase = tag.getString("Phase"); run.count = Math.clamp(tag.getInt("Count"), 0, run.objective());
        run.returnTicks = tag.contains("ReturnTicks") ? tag.getInt("ReturnTicks") : -1;
        if (tag.hasUUID("Mob")) run.mob = tag.getUUID("Mob");
        // Saved ores beyond ORE_COUNT are dropped.
        for (long v : tag.getLongArray("Ores")) if (run.ores.size() < ORE_COUNT) run.ores.add(v);
        ListTag list = tag.getList("Players", Tag.TAG_COMPOUND);
        // Entries without an Id UUID are skipped.
        for (int i = 0; i < list.size(); i++) if (list.getCompound(i).hasUUID("Id")) run.players.add(list.getCompound(i).getUUID("Id"));
        // Runs last, because the migration reads stage, mob, encounter, warmup and encounterTicks.
        migrateOpening(run, tag);
        return run;
    }
    /**
     * Always writes OpeningVersion 1, so a save is migrated at most once. Ores are written as a
     * long array and players as a list of compounds, the shapes load reads back.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("OpeningVersion", 1);
        tag.putBoolean("LecternRemoved", lecternRemoved);
        tag.putBoolean("RoundCarts", roundCarts);
        tag.putInt("Stage", stage); tag.putInt("NonChaseTicks", nonChaseTicks);
        tag.putBoolean("TierTwoSupplied", tierTwoSupplied);
        tag.putBoolean("TierThreeSupplied", tierThreeSupplied);
        tag.putBoolean("TierFourSupplied", tierFourSupplied);
        tag.putBoolean("TierFiveSupplied", tierFiveSupplied);
        tag.putBoolean("RewardIssued", rewardIssued); tag.putBoolean("RewardClaimed", rewardClaimed);
        tag.putBoolean("DarkDamage", darkDamage); tag.putInt("ArchitectureVersion", architectureVersion);
        tag.putString("Encounter", encounter); tag.putInt("EncounterTicks", encounterTicks);
        tag.putInt("Warmup", warmup); tag.putInt("Active", active); tag.putInt("Rest", rest); tag.putDouble("Speed", speed);
        tag.putString("Id", id); tag.putBoolean("Ready", ready); tag.putString("Phase", phase); tag.putInt("Count", count); tag.putInt("ReturnTicks", returnTicks);
        if (mob != null) tag.putUUID("Mob", mob);
        tag.putLongArray("Ores", ores.stream().mapToLong(Long::longValue).toArray());
        ListTag list = new ListTag(); for (UUID id : players) { CompoundTag entry = new CompoundTag(); entry.putUUID("Id", id); list.add(entry); }
        tag.put("Players", list); return tag;
    }

    /**
     * True only for the chest and hearth positions.
     */
    public static boolean fixture(BlockPos p) { return p.equals(CHEST) || p.equals(HEARTH); }

    /**
     * Reads the opening flags, then converts saves whose OpeningVersion is missing or below 1.
     */
    private static void migrateOpening(MineRun run, CompoundTag tag) {
        run.roundCarts = tag.getBoolean("RoundCarts");
        run.lecternRemoved = tag.getBoolean("LecternRemoved");
        if (tag.getInt("OpeningVersion") < 1) {
            // Older saves reset the warmup while keeping the time already spent waiting.
            int elapsed = Math.max(0, run.warmup * 20 - run.encounterTicks);
            // Example: a saved warmup of 60 is 1200 ticks. With 1000 ticks left, 200 have passed,
            // so the new 120-second warmup leaves 2400 - 200 = 2200 ticks.
            run.warmup = 120;
            // Only a first-stage wait with no mob is rescheduled. A save without an Encounter key
            // loads as ACTIVE and is not rescheduled.
            if (run.stage == 1 && run.mob == null && run.encounter.equals("WAITING"))
                run.encounterTicks = Math.max(0, 2400 - elapsed);
            // Marks the run dirty so the next save records OpeningVersion 1.
            run.setDirty();
        }
    }

    /**
     * Runs once per run record. While the lectern's chunk is unloaded it returns without setting
     * the flag, so later calls from tick or prepare try again.
     */
    public static void removeLegacyLectern(ServerLevel level) {
        MineRun run = get(level);
        if (run.lecternRemoved || !level.hasChunkAt(LECTERN)) return;
        if (level.getBlockState(LECTERN).is(Blocks.LECTERN)) {
            // Empties the book first so that replacing the block with air drops nothing.
            if (level.getBlockEntity(LECTERN) instanceof LecternBlockEntity lectern) lectern.setBook(ItemStack.EMPTY);
            level.setBlockAndUpdate(LECTERN, Blocks.AIR.defaultBlockState());
        }
        run.lecternRemoved = true;
        run.setDirty();
    }

    /**
     * If the run is ready and its layout is current, or a round is running, it only tops up tier
     * stones while idle and returns. Otherwise it wipes and regenerates the mine area and resets
     * the round state with a new id. It then restocks the chest and hearth and regenerates carts
     * and the map.
     */
    public static void prepare(ServerLevel level) {
        removeLegacyLectern(level);
        MineRun run = get(level);
        MineProgress.get(level.getServer()).adoptLegacy(run);
        if (run.ready && (run.architectureVersion >= MineArchitecture.VERSION || run.running())) { if (!run.running()) supplyTierStones(level); return; }
        MineRoundCarts.clearLoaded(level); MinePlayerBlocks.get(level).clear();
        // Discards centipedes that were not command-spawned and any tagged as mine actors.
        // Command-spawned centipedes without the tag are kept.
        for (CentipedeEntity centipede : level.getEntities(Nightfall.CENTIPEDE.get(),
                entity -> !entity.isCommandSpawned() || entity.getPersistentData().getBoolean("NightfallMineActor"))) centipede.discard();
        for (int x = MineLayout.MIN_CHUNK; x <= MineLayout.MAX_CHUNK; x++) for (int z = MineLayout.MIN_CHUNK; z <= MineLayout.MAX_CHUNK; z++) MineTerrain.upgrade(level, level.getChunk(x, z));
        // Resets the layout square from MineChunkGenerator.FLOOR up to y -10, since Math.max gives
        // -10, to its generated blocks. UPDATE_CLIENTS sends each change to clients without
        // neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(MineLayout.MIN, MineChunkGenerator.FLOOR, MineLayout.MIN, MineLayout.MAX, Math.max(-14, -10), MineLayout.MAX)) {
            // Containers and lectern books are emptied before each block is overwritten, so no
            // items spill into the rebuilt mine.
            if (level.getBlockEntity(p) instanceof Container container) container.clearContent();
            if (level.getBlockEntity(p) instanceof LecternBlockEntity lectern) lectern.setBook(ItemStack.EMPTY);
            level.setBlock(p, MineChunkGenerator.block(p.getX(), p.getY(), p.getZ()), Block.UPDATE_CLIENTS);
        }
        MineArchitecture.build(level);
        run.stage = 1; run.nonChaseTicks = 0;
        // The tier flags must be false before supplyTierStones runs below, so the new chest
        // receives every unlocked stone again.
        run.tierTwoSupplied = false; run.tierThreeSupplied = false; run.tierFourSupplied = false; run.tierFiveSupplied = false; run.id = UUID.randomUUID().toString(); run.ores.clear(); run.pending.clear();
        run.count = 0; run.rewardIssued = false; run.rewardClaimed = false; run.phase = "PREP"; run.returnTicks = -1; run.mob = null;
        level.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState()); level.setBlockAndUpdate(HEARTH, DreamHearth.BLOCK.get().defaultBlockState());
        // Slot 5 stays empty. Slots 7 and up are left for the tier stones added by supplyTierStones.
        if (level.getBlockEntity(CHEST) instanceof ChestBlockEntity chest) { chest.setItem(0, new ItemStack(Items.STONE_PICKAXE)); chest.setItem(1, new ItemStack(Items.TORCH, 64)); chest.setItem(2, new ItemStack(Items.TORCH, 64)); chest.setItem(3, new ItemStack(Nightfall.BLACK_COAL.get())); chest.setItem(4, new ItemStack(Nightfall.DARK_STONE.get())); chest.setItem(6, new ItemStack(Items.STICK, 23)); chest.setChanged(); }
        for (BlockPos p : List.of(ENTRY.offset(3, 0, 3), ENTRY.offset(-3, 0, 3))) level.setBlockAndUpdate(p, Blocks.TORCH.defaultBlockState());
        // Tier stones are added only after the kit fills slots 0 to 6, so they land in slots 7 and
        // up.
        run.architectureVersion = MineArchitecture.VERSION; run.ready = true; run.setDirty(); supplyTierStones(level); MineRoundCarts.generate(level); MineMap.capture(level); MineMap.get(level).ensureSupply(level);
    }

    /**
     * Needs a ready run in PREP with participants, plus an accepted stone in hearth slot 0 and
     * black coal in slot 1. It picks up to 30 ore spots per storey and returns false, with no
     * block or item changed, unless the total is exactly ORE_COUNT.
     */
    public static boolean start(ServerLevel level) {
        MineRun run = get(level);
        if (!run.ready || !run.phase.equals("PREP") || run.players.isEmpty()) return false;
        if (!(level.getBlockEntity(HEARTH) instanceof DreamHearth.HearthEntity hearth) || !accepts(level, hearth.getItem(0)) || !hearth.getItem(1).is(Nightfall.BLACK_COAL.get())) return false;
        ArrayList<BlockPos> selected = new ArrayList<>();
        for (int y : MineChunkGenerator.STOREYS) {
            ArrayList<BlockPos> candidates = new ArrayList<>();
            for (int x = -54; x < 54; x++) zLoop:
            for (int z = -54; z < 54; z++) {
                // Skips the 13 by 13 square around the entry, where |x| and |z| are at most 6.
                if (Math.abs(x) < 7 && Math.abs(z) < 7) continue;
                // A candidate is deepslate one block above the storey level, beside an air block
                // that also has air below it, so the ore faces a two-high gap.
                BlockPos p = new BlockPos(x, y + 1, z);
                if (!level.getBlockState(p).is(Blocks.DEEPSLATE)) continue;
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos air = p.relative(dir);
                    if (level.getBlockState(air).isAir() && level.getBlockState(air.below()).isAir()) { candidates.add(p); continue zLoop; }
                }
            }
            // The seed comes from the level random, so each round gets a different ore layout.
            Collections.shuffle(candidates, new Random(level.random.nextLong()));
            // Each storey adds at most 30 ores. A storey short of candidates is not made up by the
            // next one, so the size check below fails.
            int floorTarget = selected.size() + 30;
            for (BlockPos p : candidates) {
                // A spot is kept only if every ore already chosen, on any storey, is more than 2
                // blocks away by Manhattan distance.
                if (selected.stream().noneMatch(q -> q.distManhattan(p) <= 2)) selected.add(p);
                if (selected.size() == floorTarget) break;
            }
        }
        if (selected.size() != ORE_COUNT) return false;
        for (BlockPos p : selected) { level.setBlockAndUpdate(p, Blocks.DEEPSLATE_COAL_ORE.defaultBlockState()); run.ores.add(p.asLong()); }
        // The stone has passed accepts, so stage is between 1 and the unlocked tier.
        run.stage = inputStage(hearth.getItem(0));
        MineBonusOres.generate(level, run); MineRoundCarts.addFifthStage(level);
        if (run.stage >= 4) MineRoughFloor.generate(level);
        hearth.consumeIgnition(); run.phase = "RUNNING"; run.count = 0; MineEncounter.begin(run); run.setDirty(); MineProgressPayload.sync(level);
        // Music settings go to every player in the level, not only to participants.
        level.players().forEach(p -> NightMusicSettings.sync(p, false));
        for (ServerPlayer player : level.players()) if (run.players.contains(player.getUUID()) && player.isAlive() && !player.isSpectator()) player.playNotifySound(HorrorSounds.DREAM_START.get(), SoundSource.HOSTILE, 1, 1);
        return true;
    }

    public static void spawn(ServerLevel level, MineRun run) { spawn(level, run, false); }
    /**
     * run.mob is cleared first because spawn refuses while a mob is tracked. If no hidden spot is
     * found, the prior UUID is restored and the old centipede stays. On success the new UUID is
     * already in run.mob, so the old centipede's removal no longer matches it in removed.
     */
    public static boolean relocate(ServerLevel level, MineRun run, CentipedeEntity old) {
        UUID prior = run.mob;
        run.mob = null;
        spawn(level, run, true);
        if (run.mob == null) { run.mob = prior; return false; }
        old.discard();
        run.nonChaseTicks = 0;
        run.setDirty();
        return true;
    }
    /**
     * Refuses unless the round is running, centipedes are enabled and allowed to spawn, difficulty
     * is not peaceful, no mob is tracked and encounterTicks has reached zero.
     */
    private static void spawn(ServerLevel level, MineRun run, boolean hiddenOnly) {
        if (!run.running() || !NightConfig.CENTIPEDE_ACTIVE.get() || !NightConfig.CENTIPEDE_SPAWNING.get()
                || level.getDifficulty() == Difficulty.PEACEFUL || run.mob != null || run.encounterTicks > 0) return;
        ArrayList<BlockPos> spots = new ArrayList<>();
        // Candidates lie every 8 blocks across the grid on each storey, one block below the storey
        // level.
        for (int y : MineChunkGenerator.STOREYS) for (int x = -MineLayout.GRID_RADIUS; x <= MineLayout.GRID_RADIUS; x += 8) for (int z = -MineLayout.GRID_RADIUS; z <= MineLayout.GRID_RADIUS; z += 8) spots.add(new BlockPos(x, y - 1, z));
        Collections.shuffle(spots, new Random(level.random.nextLong()));
        List<ServerPlayer> participants = level.players().stream().filter(p -> run.players.contains(p.getUUID()) && p.isAlive() && !p.isSpectator() && !p.isCreative()).toList();
        if (participants.isEmpty()) return;
        int preferred = MineMap.floor(participants.get(level.random.nextInt(participants.size())).getY(), -1);
        // The sort is stable: spots on the chosen participant's storey move to the front and keep
        // their shuffled order.
        spots.sort(Comparator.comparingInt(pos -> pos.getY() + 1 == MineChunkGenerator.STOREYS[preferred] ? 0 : 1));
        for (BlockPos p : spots) {
            // 400 is 20 squared, so a spot is skipped if it is within 20 blocks of any player in
            // the level, participant or not. Spots in unloaded chunks are skipped too.
            if (!level.hasChunkAt(p) || level.players().stream().anyMatch(player -> player.distanceToSqr(p.getX() + .5, p.getY() + 1, p.getZ() + .5) < 400)) continue;
            SurfaceCrawler.Face face = SurfaceCrawler.resolve(level, new SurfaceCrawler.Face(p, Direction.UP));
            if (face == null) continue;
            // If the entity type creates no instance, the whole attempt ends.
            CentipedeEntity centipede = Nightfall.CENTIPEDE.get().create(level); if (centipede == null) return;
            // The ACTOR tag and MineRunId tie the centipede to this run for actorValid and
            // removed.
            centipede.markCommandSpawned(); centipede.attach(face); centipede.getPersistentData().putBoolean(ACTOR, true); centipede.getPersistentData().putString("MineRunId", run.id);
            // When relocating, the spot must also pass MineEncounter.hiddenPosition.
            if (level.noCollision(centipede) && (!hiddenOnly || MineEncounter.hiddenPosition(level, centipede.position(), 13))) {
                if (level.addFreshEntity(centipede)) { run.mob = centipede.getUUID(); run.setDirty(); return; }
                continue;
            }
            centipede.discard();
        }
    }
    /**
     * Untagged centipedes are always valid. Tagged ones are valid only while a round runs and
     * their MineRunId equals the current id, so actors left from an earlier mine fail.
     */
    public static boolean actorValid(CentipedeEntity e) {
        if (!e.getPersistentData().getBoolean(ACTOR)) return true;
        MineRun run = get((ServerLevel) e.level());
        return run.running() && run.id.equals(e.getPersistentData().getString("MineRunId"));
    }
    /**
     * Only the tracked actor clears run.mob and notifies MineEncounter. A disrupted one also
     * triggers disruptedRemoval.
     */
    public static void removed(CentipedeEntity e) {
        if (!(e.level() instanceof ServerLevel level) || !e.getPersistentData().getBoolean(ACTOR)) return;
        MineRun run = get(level);
        if (e.getUUID().equals(run.mob)) {
            run.mob = null; MineEncounter.removed(run);
            if (e.getPersistentData().getBoolean("NightfallCentipedeDisrupted")) MineEncounter.disruptedRemoval(run);
            run.setDirty();
        }
    }
    /**
     * Does not call setDirty; each caller shown marks the run dirty itself.
     */
    public static void clearActors(ServerLevel level) { MineEnderEncounter.clear(level); MineCreeperEncounter.clear(level); for (CentipedeEntity e : level.getEntities(Nightfall.CENTIPEDE.get(), v -> v.getPersistentData().getBoolean(ACTOR))) e.discard(); get(level).mob = null; }

    /**
     * Credits reported breaks, wins on reaching the objective and otherwise advances the
     * encounters. Every 20 ticks it restores tampered ores. After a win it keeps issuing rewards
     * and runs the return countdown, and every 5 ticks it syncs progress and the map.
     */
    public static void tick(ServerLevel level) {
        removeLegacyLectern(level);
        MineRun run = get(level);
        if (run.running()) {
            // A report counts only if the block is no longer coal ore, the reporter is a
            // participant and the position is still in ores, so each ore counts once. Example:
            // with objective 20, count 19 and two reports, the first makes 20, the loop breaks and
            // clear() drops the second.
            for (Map.Entry<Long, UUID> entry : Map.copyOf(run.pending).entrySet()) {
                if (run.count >= run.objective()) break;
                BlockPos pos = BlockPos.of(entry.getKey());
                if (!level.getBlockState(pos).is(Blocks.DEEPSLATE_COAL_ORE) && run.players.contains(entry.getValue()) && run.ores.remove(entry.getKey())) { run.count++; run.setDirty(); }
            }
            run.pending.clear();
            if (run.count >= run.objective()) {
                run.phase = "WON"; run.returnTicks = -1; clearActors(level); MineRewards.issue(level);
                if (run.stage < 5) {
                    MineProgress progress = MineProgress.get(level.getServer());
                    // Math.max never lowers progress that is already higher. Stage 5 unlocks
                    // nothing further.
                    progress.set(Math.max(progress.unlocked(), run.stage + 1));
                    supplyTierStones(level);
                }
                run.setDirty();
                MineProgressPayload.sync(level);
                for (ServerPlayer player : level.players()) if (run.players.contains(player.getUUID()) && player.isAlive() && !player.isSpectator()) player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.HOSTILE, 1, 1);
            } else { MineEncounter.tick(level, run); MineCreeperEncounter.tick(level); }
            // Credited ores have left ores, so only uncredited breaks are put back, and only in
            // loaded chunks.
            if (level.getGameTime() % 20 == 0) for (long raw : run.ores) { BlockPos p = BlockPos.of(raw); if (level.hasChunkAt(p) && !level.getBlockState(p).is(Blocks.DEEPSLATE_COAL_ORE)) level.setBlockAndUpdate(p, Blocks.DEEPSLATE_COAL_ORE.defaultBlockState()); }
        }
        // The countdown runs only while returnTicks is positive. At 0, participants still in the
        // level are asked to exit on every tick. The list is copied because exiting can change the
        // level's players.
        if (run.phase.equals("WON")) { MineRewards.issue(level); if (run.returnTicks > 0) run.returnTicks--; run.setDirty(); if (run.returnTicks == 0) for (ServerPlayer p : List.copyOf(level.players())) if (run.players.contains(p.getUUID())) StoryTravel.requestExit(p); }
        if (level.getGameTime() % 5 == 0) { MineProgressPayload.sync(level); MineMap.sync(level); }
    }
    /**
     * When the last participant leaves, ready becomes false, so the next prepare rebuilds the mine
     * instead of reusing it.
     */
    public static void leave(ServerPlayer p) {
        // Does nothing if the server has no mine level.
        ServerLevel level = p.getServer().getLevel(MineDimension.KEY); if (level == null) return;
        MineRun run = get(level); run.players.remove(p.getUUID());
        if (run.players.isEmpty()) { clearActors(level); run.phase = "STOPPED"; run.ready = false; run.pending.clear(); }
        run.setDirty();
    }
}
