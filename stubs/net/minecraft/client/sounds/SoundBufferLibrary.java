// Stand-in for Minecraft's SoundBufferLibrary: streams are silent 16-bit stereo PCM.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean looping) {
        // This stub ignores both arguments and returns silence; Minecraft's decodes the named Ogg
        // file.
        return CompletableFuture.completedFuture(new SilentStream());
    }

    private static final class SilentStream implements AudioStream {
        private static final AudioFormat FORMAT = new AudioFormat(44100.0F, 16, 2, true, false);

        @Override
        public AudioFormat getFormat() {
            return FORMAT;
        }

        @Override
        public ByteBuffer read(int size) {
            return ByteBuffer.allocate(Math.max(0, size - size % FORMAT.getFrameSize()));
        }

        @Override
        public void close() {
        }
    }
}
