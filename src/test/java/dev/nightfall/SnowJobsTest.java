package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.world.snow.SnowWorldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SnowJobsTest {
    @BeforeEach
    void home() {
        TestHost.home();
    }

    /** Saves what stands at from..from+size-1 in the overworld as a template in the world's generated folder. */
    static void saveTemplate(ResourceLocation id, BlockPos from, Vec3i size) {
        var server = TestHost.get().server;
        var manager = server.getStructureManager();
        manager.getOrCreate(id).fillFromWorld(server.overworld(), from, size, false, null);
        assertTrue(manager.save(id));
    }

    static void entrance() {
        TestHost.run("fill 3000 100 3000 3023 100 3023 minecraft:stone");
        saveTemplate(ResourceLocation.withDefaultNamespace("woodland_mansion/entrance"), new BlockPos(3000, 100, 3000), new Vec3i(24, 1, 24));
        TestHost.run("fill 3000 100 3000 3023 100 3023 minecraft:air");
    }

    static List<String> untilInSnow() throws InterruptedException {
        var out = new java.util.ArrayList<String>();
        for (int i = 0; i < 400 && !SnowWorldgen.isSnow(TestHost.get().player.level()); i++) {
            out.addAll(TestHost.run("wait 1"));
            Thread.sleep(50);
        }
        return out;
    }

    @Test
    void scratch() throws Exception {
        entrance();
        System.out.println(TestHost.run("nightfall snow enter", "wait 5", "nightfall snow transition"));
        untilInSnow();
        var p = TestHost.get().player;
        System.out.println("POS " + p.level().dimension() + " " + p.position());
        System.out.println(TestHost.run("nightfall snow transition", "wait 40", "nightfall snow transition"));
        for (int i = 0; i < 60; i++) { TestHost.run("wait 1"); Thread.sleep(50); }
        System.out.println(TestHost.run("nightfall snow transition", "nightfall snow status"));
        System.out.println("POS " + p.level().dimension() + " " + p.position());
    }
}
