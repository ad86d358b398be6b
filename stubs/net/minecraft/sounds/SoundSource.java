// Stand-in for Minecraft's SoundSource: the sound categories.
package net.minecraft.sounds;

/**
 * Names are ignored here; Minecraft keeps them for getName.
 */
public enum SoundSource {
    MASTER("master"),
    MUSIC("music"),
    RECORDS("record"),
    WEATHER("weather"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player"),
    AMBIENT("ambient"),
    VOICE("voice");

    SoundSource(String name) {
    }
}
