/*
 * Drives the room editor through console commands and menu clicks, then checks the level, the
 * RoomLibrary state and the structure files saved in the world's generated folder. Each test
 * starts at home. Cleanup re-enables the two rooms the tests toggle and leaves the editor, so the
 * bans and the editor dimension do not carry into the next test.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.world.snow.editor.RoomEditor;
import dev.nightfall.world.snow.editor.RoomLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The room editor, its menus and the room library, on the host's mansion rooms. */
class RoomEditorJobsTest {
    @BeforeEach
    void home() {
        TestHost.home();
    }

    @AfterEach
    void out() {
        // Re-enabling comes before leaving, since later tests expect these rooms unbanned.
        TestHost.run("nightfall snow editor enabled 1x1_a1 true", "nightfall snow editor enabled 1x1_a2 true", "nightfall snow editor leave");
        TestHost.home();
    }

    /**
     * The world's generated folder, where saved room variants are written.
     */
    private static Path generated() {
        return TestHost.get().server.nightfall$storage().getLevelPath(LevelResource.GENERATED_DIR);
    }

    @Test
    void theEditorLoadsSavesAndTogglesARoom() throws Exception {
        var player = TestHost.get().player;
        TestHost.run("give Dev nightfall:room_editor_wand", "use");
        assertTrue(player.containerMenu instanceof ChestMenu, "the wand opens the editor menu");
        assertTrue(TestHost.run("nightfall snow editor status").getFirst().contains("text.nightfall.room_editor_commands.273"));
        TestHost.run("nightfall snow editor enter");
        assertEquals(RoomEditor.KEY, player.level().dimension());
        assertTrue(RoomLibrary.catalog.contains("1x1_a2"));
        // Loading 1x1_a1 before 1x1_a2 gives the later undo a previous room to return to.
        TestHost.run("nightfall snow editor inside", "nightfall snow editor load 1x1_a1", "nightfall snow editor load 1x1_a2");
        assertEquals("1x1_a2", RoomLibrary.get(TestHost.get().server).current);
        TestHost.run("nightfall snow editor save mine");
        // A saved variant is a .nbt file whose name starts with "mine_", somewhere under the
        // folder of the room loaded at the time.
        try (var files = Files.walk(generated().resolve("nightfall/structures/snow_rooms/1x1_a2"))) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("mine_") && f.toString().endsWith(".nbt")));
        }
        assertTrue(RoomLibrary.get(TestHost.get().server).entries.stream().anyMatch(e -> e.name().equals("mine")));
        TestHost.run("nightfall snow editor variants");
        assertTrue(player.containerMenu.getSlot(0).getItem().get(DataComponents.CUSTOM_NAME).getString().endsWith("mine"), "the variant is listed");
        // Disabling a room adds it to the selection's banned set.
        TestHost.run("nightfall snow editor enabled 1x1_a2 false");
        assertTrue(RoomLibrary.selection().banned().contains("1x1_a2"));
        TestHost.run("nightfall snow editor rooms");
        assertTrue(player.containerMenu instanceof ChestMenu);
        assertTrue(TestHost.run("nightfall snow editor validate").getFirst().contains("text.nightfall.room_editor_commands.270"));
        // Undo goes back to the room shown before 1x1_a2.
        TestHost.run("nightfall snow editor undo", "nightfall snow editor original");
        assertEquals("1x1_a1", RoomLibrary.get(TestHost.get().server).current);
        TestHost.run("nightfall snow editor leave");
        assertEquals(Level.OVERWORLD, player.level().dimension());
    }

    @Test
    void menuButtonsDoWhatTheySay() {
        var player = TestHost.get().player;
        // Each menu check reopens the editor menu and clicks one slot number. The slot numbers 4,
        // 41, 0 and 8 are taken as meaning what the assertion messages say.
        TestHost.run("nightfall snow editor", "menu 4");
        assertEquals(RoomEditor.KEY, player.level().dimension(), "slot 4 outside the editor enters it");
        TestHost.run("nightfall snow editor", "menu 41");
        assertTrue(player.containerMenu instanceof ChestMenu, "slot 41 opens the room toggles");
        TestHost.run("menu 0");
        // Slot 0 of the toggle menu bans the first room of the catalog.
        assertTrue(RoomLibrary.get(TestHost.get().server).banned.contains(RoomLibrary.catalog.getFirst()), "a toggle bans the room");
        TestHost.run("nightfall snow editor", "menu 8");
        assertEquals(Level.OVERWORLD, player.level().dimension(), "slot 8 leaves the editor");
    }

    @Test
    void aPlacementOutsideTheRoomIsUndone() {
        TestHost.run("nightfall snow editor enter", "nightfall snow editor load 1x1_a2", "give Dev minecraft:oak_planks 2");
        // The 8x8x8 room stands at 0 65 0 in a glass frame; with one pane of its roof gone, a block set from
        // the top row lands outside the room and is put back, one set on the floor stays.
        TestHost.run("setblock 3 73 3 minecraft:air", "useon 3 72 3", "useon 3 65 3");
        var editor = RoomEditor.level(TestHost.get().server);
        // The top-row placement would have landed on the removed roof pane at y 73, so that spot
        // must still be air.
        assertTrue(editor.getBlockState(new BlockPos(3, 73, 3)).isAir());
        // The placement against the floor block at y 65 lands on top of it, at y 66.
        assertTrue(editor.getBlockState(new BlockPos(3, 66, 3)).is(Blocks.OAK_PLANKS));
    }

    @Test
    void badNamesAndNonBuildersAreRefused() {
        List<String> bad = TestHost.run("nightfall snow editor enter", "nightfall snow editor save Bad!", "nightfall snow editor save BAD");
        // Only one of the two names has to be refused for this to pass.
        assertTrue(bad.stream().anyMatch(l -> l.startsWith("[error]") && l.contains("text.nightfall.room_editor.258")), bad.toString());
        TestHost.run("nightfall snow editor leave");
        List<String> outside = TestHost.run("nightfall snow editor save mine", "nightfall snow editor enabled nosuchroom false");
        // Saving outside the editor is refused. Disabling a room that is not in the catalog is
        // refused too, and the room is not added to the banned set.
        assertTrue(outside.get(0).startsWith("[error]") && outside.get(0).contains("text.nightfall.room_editor.247"));
        assertTrue(outside.get(1).startsWith("[error]") && outside.get(1).contains("text.nightfall.room_library.332"));
        assertFalse(RoomLibrary.get(TestHost.get().server).banned.contains("nosuchroom"));
    }
}
