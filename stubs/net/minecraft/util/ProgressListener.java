// Stand-in for Minecraft's ProgressListener: told how a long task such as a save goes (nothing listens here).
package net.minecraft.util;

public interface ProgressListener {
}
