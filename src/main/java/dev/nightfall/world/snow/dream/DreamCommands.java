/*
 * Builds the Brigadier command tree for dream administration, plus a separate stage-unlock tree.
 * Most subcommands go through run, which rejects levels that are not snow worlds and turns any
 * RuntimeException from the action into a failure message. Actions therefore report bad state by
 * throwing IllegalStateException with a localized key. Progress changes go through setProgress,
 * which updates the server-wide DreamProgress and then refreshes selection materials and visuals
 * in each snow level. The sound and jumpscare branches are generated from a fixed map of sound
 * events and from the DreamScareKind values.
 */
package dev.nightfall.world.snow.dream;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.Nightfall;
import dev.nightfall.StageUnlockCommands;
import dev.nightfall.i18n.Text;
import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.snow.SnowWorldgen;

import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;

/** 梦境相关的管理命令（需要权限等级 2）。 */
public final class DreamCommands {
    /**
     * Adds one literal child per DreamScareKind constant, named by its lowercase name. Locale.ROOT
     * keeps the literal independent of the server's default locale. Each child previews the scare
     * only on the invoking player, and getPlayerOrException makes it fail for a source that is not
     * a player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> jumpscares(){var t=Commands.literal("jumpscare");for(var k:DreamScareKind.values())t.then(Commands.literal(k.name().toLowerCase(Locale.ROOT)).executes(c->{DreamJumpScare.preview(c.getSource().getPlayerOrException(),k);return 1;}));return t;}
    /**
     * Returns 1 on success and 0 on failure as the command result. The snow-world check runs
     * before the action, so nothing touches a non-snow level. Only RuntimeException is caught. Its
     * message is appended to the localized failure prefix, which is how the IllegalStateException
     * keys thrown inside the tree reach the user.
     */
    private static int run(CommandSourceStack s, Consumer<ServerLevel> action){if(!SnowWorldgen.isSnow(s.getLevel())){s.sendFailure(Component.translatable("text.nightfall.dream_commands.164"));return 0;}try{action.accept(s.getLevel());return 1;}catch(RuntimeException ex){s.sendFailure(Text.component(Text.key("text.nightfall.dream_commands.165")+ex.getMessage()));return 0;}}
    /**
     * Both stage and ignite load the hearth by placing a black snow item in slot 0 and black coal
     * in slot 1 rather than starting the run directly. stage refuses when there is no hearth, when
     * a run is active, when the phase is WON or STUB_RETURN, or when the request exceeds the
     * unlocked stage; with 3 unlocked, asking for 4 throws. duration stores seconds times 20 as
     * ticks, so 60 becomes 1200, and status divides by 20 again. runner sets flash to 200 ticks
     * and refreshes lights and visuals before spawning. patrol sets patrolUntil to 600 ticks past
     * elapsed.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree(){return Commands.literal("dream").requires(s->s.hasPermission(Commands.LEVEL_GAMEMASTERS))
        .then(Commands.literal("status").executes(c->run(c.getSource(),l->{var d=DreamState.get(l);c.getSource().sendSuccess(()->Text.component(Text.key("text.nightfall.dream_commands.166")+DreamProgress.get(l.getServer()).unlocked+Text.key("text.nightfall.dream_commands.167")+(DreamHearth.get(l)==null?0:DreamHearth.inputStage(DreamHearth.get(l).getItem(0)))+Text.key("text.nightfall.dream_commands.168")+d.stage+Text.key("text.nightfall.dream_commands.169")+d.shadowCapacity()+Text.key("text.nightfall.dream_commands.170")+d.rewardClaimed+Text.key("text.nightfall.dream_commands.171")+d.returnDelay+Text.key("text.nightfall.dream_commands.172")+d.returnTicks+Text.key("text.nightfall.dream_commands.173")+d.phase+Text.key("text.nightfall.dream_commands.174")+(d.elapsed/20)+"/"+(d.duration/20)+Text.key("text.nightfall.dream_commands.175")+d.rooms.size()+Text.key("text.nightfall.dream_commands.176")+d.furnaces+Text.key("text.nightfall.dream_commands.177")+(d.furnaces.stream().map(p->DreamRun.lit(l,p)).toList())+Text.key("text.nightfall.dream_commands.178")+d.small.size()+Text.key("text.nightfall.dream_commands.179")+d.actors.values()+Text.key("text.nightfall.dream_commands.180")+d.lastPatrolSpawn+Text.key("text.nightfall.dream_commands.181")+d.flash+"tick\uff1b"+d.reason),false);})))
        .then(Commands.literal("progress").executes(c->{var p=DreamProgress.get(c.getSource().getServer());c.getSource().sendSuccess(()->Text.component(Text.key("text.nightfall.dream_commands.182")+p.unlocked),false);return 1;}).then(Commands.literal("set").then(Commands.argument("stage",IntegerArgumentType.integer(1,5)).executes(c->setProgress(c.getSource(),IntegerArgumentType.getInteger(c,"stage")))))
            .then(Commands.literal("unlock").then(Commands.argument("stage",IntegerArgumentType.integer(1,5)).executes(c->{DreamProgress.get(c.getSource().getServer()).unlock(IntegerArgumentType.getInteger(c,"stage"));return 1;}))))
        .then(Commands.literal("stage").then(Commands.argument("stage",IntegerArgumentType.integer(1,5)).executes(c->run(c.getSource(),l->{var h=DreamHearth.get(l);int n=IntegerArgumentType.getInteger(c,"stage");if(h==null||DreamState.get(l).running()||DreamState.get(l).phase.equals("WON")||DreamState.get(l).phase.equals("STUB_RETURN"))throw new IllegalStateException(Text.key("text.nightfall.dream_commands.183"));if(n>DreamProgress.get(l.getServer()).unlocked)throw new IllegalStateException(Text.key("text.nightfall.dream_commands.184"));h.setItem(0,new ItemStack(n==1?Nightfall.BLACK_SNOW.get():n==2?Nightfall.BLACK_SNOW_2.get():n==3?Nightfall.BLACK_SNOW_3.get():n==4?Nightfall.BLACK_SNOW_4.get():Nightfall.BLACK_SNOW_5.get()));h.setItem(1,new ItemStack(Nightfall.BLACK_COAL.get()));})))).then(audio()).then(jumpscares())
        .then(Commands.literal("prepare").executes(c->run(c.getSource(),DreamSetup::prepare)))
        .then(Commands.literal("start").executes(c->run(c.getSource(),l->DreamRun.start(l,false))))
        .then(Commands.literal("ignite").executes(c->run(c.getSource(),l->{var h=DreamHearth.get(l);if(h==null)throw new IllegalStateException(Text.key("text.nightfall.dream_commands.185"));if(DreamState.get(l).running())throw new IllegalStateException(Text.key("text.nightfall.dream_commands.186"));h.setItem(0,new ItemStack(Nightfall.BLACK_SNOW.get()));h.setItem(1,new ItemStack(Nightfall.BLACK_COAL.get()));c.getSource().sendSuccess(()->Component.translatable("text.nightfall.dream_commands.187"),true);})))
        .then(Commands.literal("stop").executes(c->run(c.getSource(),l->DreamRun.finish(l,false))))
        .then(Commands.literal("win").executes(c->run(c.getSource(),l->DreamRun.finish(l,true))))
        .then(Commands.literal("duration").then(Commands.argument("seconds",IntegerArgumentType.integer(10,3600)).executes(c->run(c.getSource(),l->{var d=DreamState.get(l);d.duration=IntegerArgumentType.getInteger(c,"seconds")*20;d.setDirty();c.getSource().sendSuccess(()->Text.component(Text.key("text.nightfall.dream_commands.188")+(d.duration/20)+Text.key("text.nightfall.dream_commands.189")),true);}))))
        .then(Commands.literal("blackout").executes(c->run(c.getSource(),l->{if(!DreamState.get(l).running())throw new IllegalStateException(Text.key("text.nightfall.dream_commands.190"));DreamRun.blackout(l);})))
        .then(Commands.literal("runner").executes(c->run(c.getSource(),l->{var d=DreamState.get(l);if(!d.running())throw new IllegalStateException(Text.key("text.nightfall.dream_commands.190"));d.flash=200;d.setDirty();DreamRun.lights(l,d,false);DreamVisualPayload.sync(l);var actor=DreamRun.spawnActor(l,"runner",null);c.getSource().sendSuccess(()->Text.component(actor==null?Text.key("text.nightfall.dream_commands.191"):Text.key("text.nightfall.dream_commands.192")+actor.blockPosition()),false);})))
        .then(Commands.literal("small").executes(c->run(c.getSource(),DreamRun::spawnSmall)))
        .then(Commands.literal("light").executes(c->run(c.getSource(),l->{var at=BlockPos.containing(c.getSource().getPosition());c.getSource().sendSuccess(()->Text.component(Text.key("text.nightfall.dream_commands.193")+DreamTorchLight.active(l)+Text.key("text.nightfall.dream_commands.194")+Blocks.TORCH.defaultBlockState().getLightEmission(l,at)+Text.key("text.nightfall.dream_commands.195")+Blocks.LANTERN.defaultBlockState().getLightEmission(l,at)+Text.key("text.nightfall.dream_commands.196")+l.getBrightness(LightLayer.BLOCK,at)+Text.key("text.nightfall.dream_commands.197")+(DreamTorchLight.active(l)?4:8)),false);})))
        .then(Commands.literal("listener").executes(c->run(c.getSource(),l->{var p=c.getSource().getPlayer();var d=DreamState.get(l);var actor=d.actors.keySet().stream().map(l::getEntity).filter(e->e instanceof DreamListener).map(e->(DreamListener)e).findFirst().orElse(null);c.getSource().sendSuccess(()->Text.component(actor==null?Text.key("text.nightfall.dream_commands.198"):Text.key("text.nightfall.dream_commands.199")+actor.blockPosition()+Text.key("text.nightfall.dream_commands.200")+(actor.getTarget()==null?Text.key("text.nightfall.night_commands.038"):actor.getTarget().getName().getString())+Text.key("text.nightfall.dream_commands.201")+actor.getAttributeValue(Attributes.MOVEMENT_SPEED)+Text.key("text.nightfall.dream_commands.202")+(p==null?0:actor.getAngerManagement().getActiveAnger(p))+Text.key("text.nightfall.dream_commands.203")+(p==null?0L:actor.quietTicksRemaining(p))+"tick"),false);})))
        .then(Commands.literal("patrol").executes(c->run(c.getSource(),l->{DreamRun.spawnActor(l,"listener",null);var d=DreamState.get(l);d.patrolUntil=d.elapsed+600;d.setDirty();})))
        .then(Commands.literal("safe").executes(c->run(c.getSource(),l->{var p=c.getSource().getPlayer();if(p!=null)c.getSource().sendSuccess(()->Text.component(Text.key("text.nightfall.dream_commands.204")+DreamRun.inside(l,p)+Text.key("text.nightfall.dream_commands.205")+DreamRun.safe(l,DreamState.get(l),p)),false);}))); }
    /**
     * Reuses the shared stage-unlock tree, passing it 5, a reader of DreamProgress.unlocked, and a
     * setter that applies setProgress without the confirmation message.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> unlocked(){return StageUnlockCommands.tree(5,s->DreamProgress.get(s.getServer()).unlocked,(s,stage)->setProgress(s,stage,false));}
    /**
     * This default overload is used by "progress set" and always reports the change. sendSuccess
     * is called with the broadcast flag true, so other operators also see it.
     */
    private static int setProgress(CommandSourceStack source,int stage){return setProgress(source,stage,true);}
    /**
     * Sets the stage once on the server-wide progress, then visits every level. For each snow
     * level whose state is ready, it sets selectionVersion to 2 and marks the state dirty.
     * Selection materials are rebuilt only when the chest's chunk is loaded, so no chunk is loaded
     * for this. DreamVisualPayload.sync runs for every snow level, whether or not it is ready. The
     * confirmation goes out once after all levels are handled.
     */
    private static int setProgress(CommandSourceStack source,int stage,boolean report){var server=source.getServer();DreamProgress.get(server).setStage(stage);for(var level:server.getAllLevels())if(SnowWorldgen.isSnow(level)){var state=DreamState.get(level);if(state.ready){state.selectionVersion=2;state.setDirty();if(level.hasChunkAt(state.chest))DreamSetup.selectionMaterials(level,state);}DreamVisualPayload.sync(level);}if(report)source.sendSuccess(()->Text.component(Text.key("text.nightfall.dream_commands.206")+stage+Text.key("text.nightfall.dream_commands.207")),true);return 1;}
    /**
     * Each map entry becomes a literal that plays its sound only to the invoking player, at volume
     * and pitch 1. "drone" uses the ambient category and every other entry the hostile category,
     * so the player's volume setting for that category applies. Map.of has no defined iteration
     * order, so the order in which the children are added is unspecified.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> audio(){var node=Commands.literal("sound");var events=Map.of(
        "start",HorrorSounds.DREAM_START,
        "shadow",HorrorSounds.DREAM_SHADOW,
        "danger",HorrorSounds.DREAM_DANGER,
        "static",HorrorSounds.DREAM_STATIC,
        "drone",HorrorSounds.DREAM_DRONE,
        "scream",HorrorSounds.DREAM_RUNNER_SCREAM);events.forEach((name,event)->node.then(Commands.literal(name).executes(c->{var p=c.getSource().getPlayerOrException();p.playNotifySound(event.get(),name.equals("drone")?SoundSource.AMBIENT:SoundSource.HOSTILE,1f,1f);return 1;})));return node;
    }
}
