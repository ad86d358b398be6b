// Stand-in for Minecraft's Music: a music track's sound event.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Music {
    private final Holder<SoundEvent> event;

    /**
     * The delays and the replace flag are dropped here.
     */
    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
    }

    public Holder<SoundEvent> getEvent() {
        return event;
    }
}
