/*
 * Wraps another AudioStream and passes format queries straight through. Each read pulls from the
 * source and, when the format is 16-bit signed PCM, mono or stereo, at 8 to 96 kHz, runs the
 * buffer through the DSP in the stream's byte order with the current corruption flag. Frame count
 * and mix are published in volatile fields for other threads, and close sets the closed flag
 * before closing the source.
 */
package dev.nightfall.client.audio;

import dev.nightfall.audio.MusicCorruptionDsp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/** Wraps a music stream and runs 16-bit PCM through the corruption DSP as it is read. */
public final class CorruptedMusicStream implements AudioStream {

    private final AudioStream source;
    private final MusicCorruptionDsp dsp;
    private final int bufferBytes;
    /**
     * These are volatile because they are written by the reading thread and may be read from other
     * threads.
     */
    public volatile long processedFrames;
    public volatile double mix;
    public volatile boolean closed;

    public CorruptedMusicStream(AudioStream source) {
        this.source = source;
        AudioFormat format = source.getFormat();
        boolean supported = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                && format.getSampleSizeInBits() == 16
                && format.getChannels() >= 1 && format.getChannels() <= 2
                && format.getSampleRate() >= 8_000f && format.getSampleRate() <= 96_000f;
        // An unsupported format leaves dsp null, and audio then passes through untouched.
        this.dsp = supported ? new MusicCorruptionDsp((int) format.getSampleRate(), format.getChannels()) : null;
        // Each processed read is capped at a quarter second of audio and at least one frame: 44100
        // Hz stereo has a frame size of 4, giving 11025 × 4 = 44100 bytes.
        this.bufferBytes = Math.max(format.getFrameSize(), (int) (format.getSampleRate() / 4) * format.getFrameSize());
    }

    @Override
    public AudioFormat getFormat() {
        return source.getFormat();
    }

    @Override
    public ByteBuffer read(int requested) throws IOException {
        // The cap applies only when a DSP will process the data; passthrough honours the full
        // request.
        ByteBuffer buffer = source.read(dsp == null ? requested : Math.min(requested, bufferBytes));
        // Null at end of stream and read-only buffers are returned without processing.
        if (buffer != null && dsp != null && !buffer.isReadOnly()) {
            // The byte order is set from the format so that 16-bit samples are read correctly.
            buffer.order(getFormat().isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            dsp.process(buffer, NightMusic.corrupted);
            processedFrames = dsp.frames();
            mix = dsp.mix();
        }
        return buffer;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        source.close();
    }
}
