// Stand-in for Minecraft's WeighedSoundEvents: the sounds of one sound event.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> list = new ArrayList<>();

    /**
     * Location and subtitle are dropped in this stub; Minecraft's keeps the subtitle for
     * getSubtitle().
     */
    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
    }

    public void addSound(Sound sound) {
        list.add(sound);
    }

    public int getWeight() {
        int weight = 0;
        for (Sound sound : list) weight += sound.getWeight();
        return weight;
    }

    public Sound getSound(RandomSource random) {
        int weight = getWeight();
        if (list.isEmpty() || weight == 0) return SoundManager.EMPTY_SOUND;
        int pick = random.nextInt(weight);
        for (Sound sound : list) {
            pick -= sound.getWeight();
            if (pick < 0) return sound;
        }
        return SoundManager.EMPTY_SOUND;
    }
}
