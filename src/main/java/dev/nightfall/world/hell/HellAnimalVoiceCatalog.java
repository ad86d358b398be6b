/*
 * Holds the sound keys that HellAnimalSounds reads once while loading. From each key it derives
 * both the vanilla id it intercepts and the name of the Nightfall event it registers in its place.
 */
package dev.nightfall.world.hell;

/**
 * Package-private and never instantiated; only its array is used.
 */
final class HellAnimalVoiceCatalog {
    /**
     * Each entry is a path with no namespace. HellAnimalSounds matches it as minecraft:<entry> and
     * registers nightfall:hell_animal.<entry> as the replacement. An entry must be spelled exactly
     * like a vanilla event path to match anything, and a repeated entry would register the same
     * name twice. The array is read in HellAnimalSounds' static initializer, so edits made after
     * that class loads have no effect. Chicken steps are absent because they are cancelled rather
     * than replaced.
     */
    static final String[] EVENTS = {
        // Vanilla animal sound events that get a Hell replacement.
        "entity.armadillo.ambient", "entity.armadillo.death", "entity.armadillo.hurt",
        "entity.armadillo.hurt_reduced", "entity.armadillo.peek",
        "entity.axolotl.attack", "entity.axolotl.death", "entity.axolotl.hurt",
        "entity.axolotl.idle_air", "entity.axolotl.idle_water",
        "entity.bee.death", "entity.bee.hurt", "entity.bee.loop",
        "entity.bee.loop_aggressive", "entity.bee.pollinate", "entity.bee.sting",
        "entity.camel.ambient", "entity.camel.death", "entity.camel.hurt",
        "entity.cat.ambient", "entity.cat.beg_for_food", "entity.cat.death",
        "entity.cat.hiss", "entity.cat.hurt", "entity.cat.purr",
        "entity.cat.purreow", "entity.cat.stray_ambient",
        "entity.chicken.ambient", "entity.chicken.death", "entity.chicken.hurt",
        "entity.cow.ambient", "entity.cow.death", "entity.cow.hurt",
        "entity.donkey.ambient", "entity.donkey.angry", "entity.donkey.death",
        "entity.donkey.hurt", "entity.fox.aggro", "entity.fox.ambient",
        "entity.fox.bite", "entity.fox.death", "entity.fox.hurt",
        "entity.fox.screech", "entity.fox.sleep", "entity.fox.sniff",
        "entity.fox.spit", "entity.frog.ambient", "entity.frog.death",
        "entity.frog.hurt", "entity.goat.ambient", "entity.goat.death",
        "entity.goat.hurt", "entity.goat.prepare_ram",
        "entity.goat.screaming.ambient", "entity.goat.screaming.death",
        "entity.goat.screaming.hurt", "entity.goat.screaming.prepare_ram",
        "entity.hoglin.ambient", "entity.hoglin.angry", "entity.hoglin.attack",
        "entity.hoglin.death", "entity.hoglin.hurt", "entity.hoglin.retreat",
        "entity.horse.ambient", "entity.horse.angry", "entity.horse.breathe",
        "entity.horse.death", "entity.horse.hurt",
        "entity.llama.ambient", "entity.llama.angry", "entity.llama.death",
        "entity.llama.hurt", "entity.llama.spit",
        "entity.mule.ambient", "entity.mule.angry", "entity.mule.death", "entity.mule.hurt",
        "entity.ocelot.ambient", "entity.ocelot.death", "entity.ocelot.hurt",
        "entity.panda.aggressive_ambient", "entity.panda.ambient",
        "entity.panda.bite", "entity.panda.cant_breed", "entity.panda.death",
        "entity.panda.hurt", "entity.panda.pre_sneeze", "entity.panda.sneeze",
        "entity.panda.worried_ambient",
        "entity.parrot.ambient", "entity.parrot.death", "entity.parrot.hurt",
        "entity.parrot.imitate.blaze", "entity.parrot.imitate.bogged",
        "entity.parrot.imitate.breeze", "entity.parrot.imitate.creeper",
        "entity.parrot.imitate.drowned", "entity.parrot.imitate.elder_guardian",
        "entity.parrot.imitate.ender_dragon", "entity.parrot.imitate.endermite",
        "entity.parrot.imitate.evoker", "entity.parrot.imitate.ghast",
        "entity.parrot.imitate.guardian", "entity.parrot.imitate.hoglin",
        "entity.parrot.imitate.husk", "entity.parrot.imitate.illusioner",
        "entity.parrot.imitate.magma_cube", "entity.parrot.imitate.phantom",
        "entity.parrot.imitate.piglin", "entity.parrot.imitate.piglin_brute",
        "entity.parrot.imitate.pillager", "entity.parrot.imitate.ravager",
        "entity.parrot.imitate.shulker", "entity.parrot.imitate.silverfish",
        "entity.parrot.imitate.skeleton", "entity.parrot.imitate.slime",
        "entity.parrot.imitate.spider", "entity.parrot.imitate.stray",
        "entity.parrot.imitate.vex", "entity.parrot.imitate.vindicator",
        "entity.parrot.imitate.warden", "entity.parrot.imitate.witch",
        "entity.parrot.imitate.wither", "entity.parrot.imitate.wither_skeleton",
        "entity.parrot.imitate.zoglin", "entity.parrot.imitate.zombie",
        "entity.parrot.imitate.zombie_villager", "entity.pig.ambient",
        "entity.pig.death", "entity.pig.hurt", "entity.polar_bear.ambient",
        "entity.polar_bear.ambient_baby", "entity.polar_bear.death",
        "entity.polar_bear.hurt", "entity.polar_bear.warning",
        "entity.rabbit.ambient", "entity.rabbit.attack", "entity.rabbit.death",
        "entity.rabbit.hurt", "entity.sheep.ambient", "entity.sheep.death",
        "entity.sheep.hurt", "entity.skeleton_horse.ambient",
        "entity.skeleton_horse.ambient_water", "entity.skeleton_horse.death",
        "entity.skeleton_horse.hurt", "entity.sniffer.death",
        "entity.sniffer.happy", "entity.sniffer.hurt", "entity.sniffer.idle",
        "entity.sniffer.scenting", "entity.sniffer.searching",
        "entity.sniffer.sniffing", "entity.strider.ambient",
        "entity.strider.death", "entity.strider.happy", "entity.strider.hurt",
        "entity.strider.retreat", "entity.turtle.ambient_land",
        "entity.turtle.death", "entity.turtle.death_baby", "entity.turtle.hurt",
        "entity.turtle.hurt_baby",
        "entity.wolf.ambient", "entity.wolf.death", "entity.wolf.growl",
        "entity.wolf.howl", "entity.wolf.hurt", "entity.wolf.pant", "entity.wolf.whine",
        "entity.zombie_horse.ambient", "entity.zombie_horse.death", "entity.zombie_horse.hurt"
    };

    /**
     * Only holds data; no instances are created.
     */
    private HellAnimalVoiceCatalog() { }
}
