/*
 * Poses a chicken model in Hell form on its side with a brief twitch, after vanilla setupAnim has
 * run. Each call first resets the touched parts to their initial poses and reapplies the vanilla
 * leg and wing motion, then returns early for normal chickens. For Hell chickens, a period of 160
 * to 240 ticks and an offset, both taken from the UUID hash, set where the entity sits in its
 * cycle; the first 20 ticks of each cycle drive a sin² envelope that scales the twitch.
 */
package dev.nightfall.client.mixin;

import dev.nightfall.world.hell.HellAnimalForm;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The Hell chicken isn't a different model class; a chicken in Hell form
 *  lies on its side and twitches for one second in every 8 to 12, each on
 *  its own schedule. */
@Mixin(ChickenModel.class)
public abstract class HellChickenPoseMixin {

    @Shadow @Final private ModelPart rightLeg;
    @Shadow @Final private ModelPart leftLeg;
    @Shadow @Final private ModelPart rightWing;
    @Shadow @Final private ModelPart leftWing;
    @Shadow @Final private ModelPart body;

    @Inject(method = "setupAnim", at = @At("RETURN"))
    private void nightfall$crawl(final Entity entity, final float limb, final float amount, final float age,
                                 final float yaw, final float pitch, final CallbackInfo ci) {
        // Poses and positions set below would otherwise carry over into the next setupAnim call,
        // including calls for ordinary chickens.
        this.body.loadPose(this.body.getInitialPose());
        this.rightLeg.loadPose(this.rightLeg.getInitialPose());
        this.leftLeg.loadPose(this.leftLeg.getInitialPose());
        this.rightWing.loadPose(this.rightWing.getInitialPose());
        this.leftWing.loadPose(this.leftWing.getInitialPose());
        // Animate vanilla first; the Hell transform below owns horizontality.
        this.rightLeg.xRot = (float) Math.cos(limb * 0.6662F) * 1.4F * amount;
        this.leftLeg.xRot = (float) Math.cos(limb * 0.6662F + Math.PI) * 1.4F * amount;
        this.rightWing.zRot = age;
        this.leftWing.zRot = -age;
        if (!HellAnimalForm.active(entity)) return;
        final float t = entity.tickCount;
        // floorMod keeps a negative hash in range: a hash of 100 gives 160 + 19 = 179 ticks.
        final int period = 160 + Math.floorMod(entity.getUUID().hashCode(), 81);
        final int due = Math.floorMod(entity.getUUID().hashCode() >>> 8, period);
        // Per-entity offset so chickens don't twitch in unison.
        final float phase = (t + due) % period;
        // The envelope rises from 0 to a peak of 1 at phase 10 and falls back to 0 at phase 20, so
        // the twitch starts and ends without a jump.
        final float wounded = phase < 20f
            ? (float) Math.pow(Math.sin(Math.PI * phase / 20.0), 2) : 0f;
        this.body.setPos(0f, 20.5f, 0f);
        // A roll of HALF_PI lays the body on its side; once the envelope is 0, the pose holds
        // still.
        this.body.zRot = Mth.HALF_PI + (float) Math.sin(t * 0.7) * 0.12f * wounded;
        this.rightLeg.setPos(-1f, 22f, 3f);
        this.leftLeg.setPos(1f, 22f, 3f);
        this.rightLeg.xRot = -1.1f + (float) Math.sin(t * 0.85) * 0.65f * wounded;
        // The 2.0 phase offset keeps the two legs kicking out of step.
        this.leftLeg.xRot = -1.1f + (float) Math.sin(t * 0.85 + 2.0) * 0.65f * wounded;
        this.rightWing.setPos(-2f, 20f, 0f);
        this.leftWing.setPos(2f, 20f, 0f);
        this.rightWing.zRot = 0.7f + (float) Math.sin(t * 0.9) * 0.65f * wounded;
        this.leftWing.zRot = -0.7f - (float) Math.sin(t * 0.9 + 1.0) * 0.65f * wounded;
    }
}
