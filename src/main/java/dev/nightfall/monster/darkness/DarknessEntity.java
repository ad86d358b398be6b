/*
 * Defines a monster whose enabled check needs two switches: the DARKNESS_ACTIVE config value and
 * the story policy for its current level. Its goals pick the nearest player, chase it and strike
 * in melee, and keep it afloat in water.
 */
package dev.nightfall.monster.darkness;

import dev.nightfall.NightConfig;
import dev.nightfall.monster.NightMonster;
import dev.nightfall.story.StoryPolicy;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Darkness, the core night horror: a player-sized melee monster that targets the nearest
 * player and walks to them. It exists only while its mechanic and its story gate are on.
 */
public final class DarknessEntity extends NightMonster {

    public DarknessEntity(EntityType<? extends DarknessEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        // 20 health is ten hearts. The 32 follow range limits how far away it finds and keeps
        // tracking a target.
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    public boolean isMechanicEnabled() {
        return NightConfig.DARKNESS_ACTIVE.get() && StoryPolicy.darkness(level());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 0 puts FloatGoal ahead of the attack. Here true keeps the melee goal pursuing
        // an unseen target, while the target goal's true requires sight before picking one.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
