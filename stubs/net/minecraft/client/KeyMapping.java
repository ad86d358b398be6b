// Stand-in for Minecraft's KeyMapping: a key with a click count.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    /**
     * Never raised here, so consumeClick always returns false, unlike Minecraft.
     */
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        ALL.add(this);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void release() {
        clickCount = 0;
    }

    public static void releaseAll() {
        for (KeyMapping key : ALL) key.release();
    }
}
