/*
 * Rewrites 16-bit PCM in place, frame by frame, blending each sample from dry toward a processed
 * wet signal. The blend follows a mix level that ramps up while corrupted is true and down
 * otherwise. Every frame is recorded in a per-channel ring buffer of about half a second. The wet
 * path reads an interpolated, periodically delayed copy from that buffer, band-filters it with
 * one-pole filters, saturates it with tanh, quantizes it and smooths it. All timing comes from the
 * running frame counter, so one instance must be fed a single continuous stream.
 */
package dev.nightfall.audio;

import java.nio.ByteBuffer;

/** The warped-delay, bit-crushing, gated transform applied to corrupted music PCM. */
public final class MusicCorruptionDsp {
    private final int rate;
    private final int channels;
    private final int capacity;
    private final float[][] history;
    private final double[] bass;
    private final double[] bandA;
    private final double[] bandB;
    private final double[] output;
    private final double bassAlpha;
    private final double bandAlpha;
    private final double outputAlpha;
    private long frames;
    private double mix;

    public MusicCorruptionDsp(int rate, int channels) {
        if (rate < 8000 || rate > 96000 || channels < 1 || channels > 2)
            throw new IllegalArgumentException("Unsupported music PCM format");
        this.rate = rate;
        this.channels = channels;
        // The longest delay used is 0.40 s (0.08 plus four 0.08 s steps), plus one extra frame for
        // interpolation. At 44100 Hz that needs 17641 frames, within the 22052-frame capacity.
        this.capacity = rate / 2 + 2;
        this.history = new float[channels][capacity];
        this.bass = new double[channels];
        this.bandA = new double[channels];
        this.bandB = new double[channels];
        this.output = new double[channels];
        // One-pole coefficient 1 - exp(-2π·fc/rate); at 44100 Hz, 280 Hz gives about 0.039 per
        // frame.
        this.bassAlpha = 1.0 - Math.exp(-2.0 * Math.PI * 280.0 / rate);
        this.bandAlpha = 1.0 - Math.exp(-2.0 * Math.PI * 2200.0 / rate);
        this.outputAlpha = 1.0 - Math.exp(-2.0 * Math.PI * 2800.0 / rate);
    }

    public long frames() {
        return frames;
    }

    public double mix() {
        return mix;
    }

    public void process(ByteBuffer pcm, boolean corrupted) {
        int frameBytes = channels * Short.BYTES;
        for (int offset = pcm.position(); offset + frameBytes <= pcm.limit(); offset += frameBytes) {
            // Each frame moves mix by 1/(rate·0.65), so a full 0-to-1 transition takes 0.65 s of
            // audio.
            mix = Math.clamp(mix + (corrupted ? 1 : -1) / (rate * 0.65), 0.0, 1.0);
            int write = (int) (frames % capacity);
            for (int c = 0; c < channels; c++)
                history[c][write] = pcm.getShort(offset + c * Short.BYTES) / 32768.0F;
            // At mix 0 samples pass untouched and the filters do not advance, but history is still
            // written, so the delay line is already full when corruption begins.
            if (mix > 0.0) {
                double t = (double) frames / rate;
                double cycle = t % 3.1;
                // In each 3.1 s cycle there is no delay for the first 2.72 s, then the delay steps
                // up every 0.08 s. For example, cycle 2.85 gives floor(1.625)=1, so the delay is
                // 0.16 s, which is 7056 frames at 44100 Hz.
                double delay = cycle <= 2.72 ? 0.0
                        : rate * (0.08 + Math.floor((cycle - 2.72) / 0.08) * 0.08);
                double read = write - delay;
                int a0 = (int) Math.floor(read);
                double frac = read - a0;
                // read can be negative near the start of the buffer; floorMod wraps it into
                // 0..capacity-1.
                int a = Math.floorMod(a0, capacity);
                int b = (a + 1) % capacity;
                // Drops the wet level to 4% during a 0.16 s window near the end of every 7.3 s.
                double punch = t % 7.3 > 6.90 && t % 7.3 < 7.06 ? 0.04 : 1.0;
                long phrase = frames / Math.max(1, rate * 3 / 4);
                // Splits time into 0.75 s phrases. A phrase is chipped when the low three bits of
                // its scrambled index are below 3, and only during its first 0.018 s. Chipping
                // lowers punch further and coarsens quantization to 32 levels.
                boolean chip = (((phrase * 1103515245L + 12345) ^ 0x51A73L) & 7) < 3
                        && frames % Math.max(1, rate * 3 / 4) < rate * 0.018;
                if (chip) punch *= 0.20;
                for (int c = 0; c < channels; c++) {
                    double dry = history[c][write];
                    double warped = history[c][a] * (1 - frac) + history[c][b] * frac;
                    bass[c] += bassAlpha * (warped - bass[c]);
                    // Subtracting the 280 Hz low-pass makes a high-pass; the two 2200 Hz stages
                    // then low-pass it into a band.
                    bandA[c] += bandAlpha * (warped - bass[c] - bandA[c]);
                    bandB[c] += bandAlpha * (bandA[c] - bandB[c]);
                    double driven = Math.tanh(bandB[c] * 5.8);
                    int levels = chip ? 32 : 128;
                    double crushed = Math.rint(driven * levels) / levels;
                    output[c] += outputAlpha * (crushed - output[c]);
                    double wet = output[c] * 0.68 * punch;
                    double sample = dry * (1.0 - mix) + wet * mix;
                    // Clamped because a sample of exactly 1.0 rounds to 32768, one past
                    // Short.MAX_VALUE.
                    pcm.putShort(offset + c * Short.BYTES,
                            (short) Math.clamp(Math.round(sample * 32768.0), Short.MIN_VALUE,
                                    Short.MAX_VALUE));
                }
            }
            frames++;
        }
    }
}
