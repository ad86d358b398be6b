package dev.nightfall;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.neoforged.fml.loading.SinglePlayerStart;

/** The stand-in host, started once per test run (registries and buses are process-wide), fed console lines. */
public final class TestHost {
    private static SinglePlayerStart host;

    private TestHost() {
    }

    /**
     * The host is made on first use only. If the constructor throws, host stays null and the next
     * call tries again.
     */
    public static synchronized SinglePlayerStart get() {
        if (host == null) {
            try {
                host = new SinglePlayerStart();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** Puts the player back as the start left it: in the overworld at spawn, surviving, healthy, empty-handed, by day. */
    public static synchronized SinglePlayerStart home() {
        SinglePlayerStart start = get();
        var player = start.player;
        var spawn = start.server.overworld().getSharedSpawnPos();
        // The 0.5 offsets put the player in the middle of the spawn block.
        player.teleportTo(start.server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setHealth(player.getMaxHealth());
        run("nightfall time day");
        return start;
    }

    /** Runs the lines as typed on the console and returns what the player was told. */
    public static synchronized List<String> run(String... lines) {
        SinglePlayerStart start = get();
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Only what is printed while the lines run is captured. The old stream comes back in
        // finally even when a line throws, and synchronized keeps two runs from swapping
        // System.out at once.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) start.run(line);
        } finally {
            System.setOut(out);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real output so the test log still shows it.
        out.print(text);
        return text.lines().toList();
    }
}
