/*
 * Intercepts every return of Level.getGameRules, and for levels that RoomEditor.isEditor accepts
 * it hands back a separate rules object kept per level. That object starts as a copy of the
 * level's normal rules, and fire tick off, random tick speed 0 and mob spawning off are forced on
 * it. Other levels get their normal rules unchanged.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.editor.RoomEditor;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Room-editor worlds get their own copy of the game rules with fire tick,
 * random ticking and mob spawning switched off.
 */
@Mixin(Level.class)
public abstract class RoomEditorRulesMixin {

    /**
     * Stays null until the first getGameRules call on an editor level, then is reused by that
     * Level instance for every later call.
     */
    @Unique private GameRules nightfall$workshopRules;

    @Inject(method = "getGameRules", at = @At("RETURN"), cancellable = true)
    private void nightfall$localRules(CallbackInfoReturnable<GameRules> cir) {
        if (!RoomEditor.isEditor((Level) (Object) this)) return;
        if (nightfall$workshopRules == null) {
            nightfall$workshopRules = cir.getReturnValue().copy();
        }
        // The three values are written again on every call, so a /gamerule change to them in an
        // editor level lasts only until the next lookup.
        nightfall$workshopRules.getRule(GameRules.RULE_DOFIRETICK).set(false, null);
        nightfall$workshopRules.getRule(GameRules.RULE_RANDOMTICKING).set(0, null);
        nightfall$workshopRules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        cir.setReturnValue(nightfall$workshopRules);
    }
}
