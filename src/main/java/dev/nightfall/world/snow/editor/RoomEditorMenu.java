/*
 * Renders chest-style menus for the room editor: a browser of catalog rooms with filters and
 * editor actions, a paged list of enable toggles, and the variants of the current room. Each
 * screen builds a slot-to-Button map, where a Button pairs an icon with a Runnable, and hands it
 * to show, which opens a 9x6 chest backed by a fresh container. A click closes the menu and runs
 * the slot's action, and many actions end by calling open, roomToggles or variants again to redraw
 * with fresh state. Paging clamps the requested page, so arrow buttons pass current minus or plus
 * one without range checks.
 */
package dev.nightfall.world.snow.editor;

import dev.nightfall.i18n.Text;
import dev.nightfall.world.snow.SnowSessions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public final class RoomEditorMenu {
    /**
     * Icon shown in the slot and the code run when that slot is left-clicked.
     */
    private record Button(ItemStack icon, Runnable action) {
    }

    /**
     * Sets the custom name to title and the lore to detail as a single line, or to an empty lore
     * when detail is empty.
     */
    private static Button button(Item item, String title, String detail, Runnable action) {
        var stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Text.component(title));
        var lines = new ArrayList<Component>();
        if (!detail.isEmpty())
            lines.add(Text.component(detail));
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return new Button(stack, action);
    }

    /**
     * filter is either all or a prefix matched with startsWith against catalog names, as the 1x1,
     * 1x2 and 2x2 buttons pass; page is clamped below.
     */
    public static void open(ServerPlayer p, String filter, int page) {
        var buttons = new HashMap<Integer, Button>();
        var server = p.getServer();
        var data = RoomLibrary.get(server);
        buttons.put(0, button(Items.BOOK, Text.key("text.nightfall.room_editor_menu.278"), Text.key("text.nightfall.room_editor_menu.279"), () -> open(p, "all", 0)));
        buttons.put(1, button(Items.OAK_PLANKS, Text.key("text.nightfall.room_editor_menu.280"), Text.key("text.nightfall.room_editor_menu.281"), () -> open(p, "1x1", 0)));
        buttons.put(2, button(Items.SPRUCE_PLANKS, Text.key("text.nightfall.room_editor_menu.282"), Text.key("text.nightfall.room_editor_menu.283"), () -> open(p, "1x2", 0)));
        buttons.put(3, button(Items.DARK_OAK_PLANKS, Text.key("text.nightfall.room_editor_menu.284"), Text.key("text.nightfall.room_editor_menu.285"), () -> open(p, "2x2", 0)));
        // Slots 4 to 8, 42 and 43 hold editor-only actions when the player is in the editor level;
        // otherwise slot 4 becomes the button that enters it.
        if (RoomEditor.isEditor(p.level())) {
            buttons.put(4, button(Items.EMERALD, Text.key("text.nightfall.room_editor_menu.286"), Text.key("text.nightfall.room_editor_menu.287"), () -> {
                RoomEditor.requireBuilder(p);
                // Saves under the fixed name default, then redraws the same filter and page.
                RoomEditor.save(p, "default");
                p.sendSystemMessage(Component.translatable("text.nightfall.room_editor_menu.288"));
                open(p, filter, page);
            }));
            buttons.put(5, button(Items.CHEST, Text.key("text.nightfall.room_editor_menu.289"), Text.key("text.nightfall.room_editor_menu.290"), () -> variants(p)));
            buttons.put(6, button(Items.STRUCTURE_BLOCK, Text.key("text.nightfall.room_editor_menu.291"), Text.key("text.nightfall.room_editor_menu.292"), () -> {
                RoomEditor.requireBuilder(p);
                // Same as the original subcommand: reloads the current room with the final flag
                // true.
                RoomEditor.load(server, data.current, null, true);
                RoomEditor.inside(p);
            }));
            buttons.put(7, button(Items.ENDER_PEARL, Text.key("text.nightfall.room_editor_menu.293"), Text.key("text.nightfall.room_editor_menu.294"), () -> RoomEditor.inside(p)));
            buttons.put(8, button(Items.OAK_DOOR, Text.key("text.nightfall.room_editor_menu.295"), Text.key("text.nightfall.room_editor_menu.296"), () -> RoomEditor.leave(p)));
            buttons.put(42, button(Items.CLOCK, Text.key("text.nightfall.room_editor_menu.297"), Text.key("text.nightfall.room_editor_menu.298"), () -> RoomEditor.undo(p)));
            buttons.put(43, button(Items.SNOW_BLOCK, Text.key("text.nightfall.room_editor_menu.299"), Text.key("text.nightfall.room_editor_menu.300"), () -> {
                // The player leaves the editor before SnowSessions.request is called.
                RoomEditor.leave(p);
                SnowSessions.request(p);
            }));
        } else
            buttons.put(4, button(Items.IRON_AXE, Text.key("text.nightfall.room_editor_menu.301"), Text.key("text.nightfall.room_editor_menu.302"), () -> RoomEditor.enter(p)));

        buttons.put(41, button(Items.RED_WOOL, Text.key("text.nightfall.room_editor_menu.303"), Text.key("text.nightfall.room_editor_menu.304"),
                () -> roomToggles(p, 0)));
        var names = RoomLibrary.catalog.stream().filter(n -> filter.equals("all") || n.startsWith(filter)).toList();
        // 27 rooms per page fill slots 9 to 35; for 60 names max is 59 / 27 = 2, giving three
        // pages, and an empty catalog gives -1 / 27 = 0, so one empty page.
        int max = Math.max(0, (names.size() - 1) / 27);
        // A request for page 5 with max 2 shows page 2, and the previous arrow on page 0 asks for
        // -1 and stays on 0.
        int current = Math.clamp(page, 0, max);
        for (int i = 0; i < 27 && current * 27 + i < names.size(); i++) {
            String base = names.get(current * 27 + i);
            // Each visible room looks up RoomEditor.original only to show its size in the lore.
            var size = RoomEditor.original(server, base).getSize();
            // Banned rooms get the extra prefix key in front of their label.
            buttons.put(9 + i, button(Items.PAPER, (data.banned.contains(base) ? Text.key("text.nightfall.room_editor_menu.305") : "") + RoomLibrary.label(base),
                    Text.key("text.nightfall.room_editor_menu.306") + size.toShortString() + Text.key("text.nightfall.room_editor_menu.307"),
                    () -> {
                        RoomEditor.requireBuilder(p);
                        RoomEditor.load(server, base, null, false);
                        RoomEditor.inside(p);
                    }));
        }
        // Informational: its action only sends a chat message, though the click still closes the
        // menu.
        buttons.put(40, button(Items.CYAN_WOOL, Text.key("text.nightfall.room_editor_menu.308") + (data.current.isEmpty() ? Text.key("text.nightfall.room_editor_menu.309") : data.current),
                Text.key("text.nightfall.room_editor_menu.310"), () -> p.sendSystemMessage(Component.translatable("text.nightfall.room_editor_menu.311"))));
        // Page labels are one-based: index 0 with max 2 shows 1 / 3.
        buttons.put(45, button(Items.ARROW, Text.key("text.nightfall.room_editor_menu.312"), current + 1 + " / " + (max + 1), () -> open(p, filter, current - 1)));
        // Its action does nothing, so clicking it just closes the menu through the close in
        // clicked.
        buttons.put(49, button(Items.BARRIER, Text.key("text.nightfall.room_editor_menu.313"), Text.key("text.nightfall.room_editor_menu.314"), () -> {
        }));
        buttons.put(53, button(Items.ARROW, Text.key("text.nightfall.room_editor_menu.315"), current + 1 + " / " + (max + 1), () -> open(p, filter, current + 1)));
        show(p, Text.key("text.nightfall.room_editor_menu.316") + (current + 1) + "/" + (max + 1), buttons);
    }

    public static void roomToggles(ServerPlayer p, int page) {
        var data = RoomLibrary.get(p.getServer());
        var names = RoomLibrary.catalog;
        var buttons = new HashMap<Integer, Button>();
        // 45 per page fills slots 0 to 44, leaving the bottom row for navigation at 45, 49 and 53.
        int max = Math.max(0, (names.size() - 1) / 45);
        int current = Math.clamp(page, 0, max);
        for (int i = 0; i < 45 && current * 45 + i < names.size(); i++) {
            String base = names.get(current * 45 + i);
            boolean banned = data.banned.contains(base);
            buttons.put(i, button(banned ? Items.RED_WOOL : Items.LIME_WOOL, (banned ? Text.key("text.nightfall.room_editor_menu.317") : Text.key("text.nightfall.room_editor_menu.318")) + base,
                    Text.key("text.nightfall.room_editor_menu.319") + (banned ? Text.key("text.nightfall.room_editor_commands.265") : Text.key("text.nightfall.room_editor_commands.266")) + Text.key("text.nightfall.room_editor_menu.320"),
                    () -> {
                        // Passing the current banned state as the enabled value flips it: a banned
                        // room is enabled and an allowed one disabled, then the same page is
                        // redrawn.
                        RoomLibrary.enabled(p.getServer(), base, banned);
                        roomToggles(p, current);
                    }));
        }
        buttons.put(45, button(Items.ARROW, Text.key("text.nightfall.room_editor_menu.312"), "", () -> roomToggles(p, current - 1)));
        buttons.put(49, button(Items.BOOK, Text.key("text.nightfall.room_editor_menu.321"), Text.key("text.nightfall.room_editor_menu.322"), () -> open(p, "all", 0)));
        buttons.put(53, button(Items.ARROW, Text.key("text.nightfall.room_editor_menu.315"), "", () -> roomToggles(p, current + 1)));
        show(p, Text.key("text.nightfall.room_editor_menu.323") + (current + 1) + "/" + (max + 1), buttons);
    }

    public static void variants(ServerPlayer p) {
        // The builder check runs before anything is shown, so a refusal throws to the caller,
        // which is run for the command or the click handler for the menu button.
        RoomEditor.requireBuilder(p);
        var data = RoomLibrary.get(p.getServer());
        var buttons = new HashMap<Integer, Button>();
        int i = 0;
        // Only entries whose base is the current room appear, each as a pair: slot 2i loads the
        // variant and slot 2i+1 toggles it, so the second entry uses slots 2 and 3.
        for (var entry : data.entries.stream().filter(e -> e.base().equals(data.current)).toList()) {
            buttons.put(i * 2, button(Items.CHEST, Text.key("text.nightfall.room_editor_menu.324") + entry.name(), entry.enabled() ? Text.key("text.nightfall.room_editor_menu.325") : Text.key("text.nightfall.room_editor_menu.326"),
                    () -> {
                        RoomEditor.load(p.getServer(), entry.base(), entry.id(), false);
                        RoomEditor.inside(p);
                    }));
            buttons.put(i * 2 + 1, button(entry.enabled() ? Items.LIME_WOOL : Items.RED_WOOL,
                    entry.enabled() ? Text.key("text.nightfall.room_editor_menu.327") + entry.name() : Text.key("text.nightfall.room_editor_menu.317") + entry.name(),
                    Text.key("text.nightfall.room_editor_menu.328"),
                    () -> {
                        // Writes the inverse of the captured enabled flag, then redraws so the
                        // button reflects the new state.
                        RoomEditor.toggle(p.getServer(), entry.base(), entry.name(), !entry.enabled());
                        variants(p);
                    }));
            i++;
        }
        buttons.put(49, button(Items.ARROW, Text.key("text.nightfall.room_editor_menu.329"), Text.key("text.nightfall.room_editor_menu.330"), () -> open(p, "all", 0)));
        show(p, Text.key("text.nightfall.room_editor_menu.331") + data.current, buttons);
    }

    private static void show(ServerPlayer p, String title, Map<Integer, Button> buttons) {
        // Players below gamemaster level get no screen at all, so every menu is gated however it
        // is reached.
        if (!p.hasPermissions(Commands.LEVEL_GAMEMASTERS))
            return;
        // A fresh 54-slot container per opening matches GENERIC_9x6 with six rows; slots without a
        // button stay empty.
        var inventory = new SimpleContainer(54);
        buttons.forEach((slot, button) -> inventory.setItem(slot, button.icon));
        p.openMenu(new SimpleMenuProvider((id, inv, player) -> new ChestMenu(MenuType.GENERIC_9x6, id, inv, inventory, 6) {
            @Override
            public boolean stillValid(Player player) {
                // Checked while the menu is open, so losing the permission closes it.
                return player.hasPermissions(Commands.LEVEL_GAMEMASTERS);
            }

            @Override
            public ItemStack quickMoveStack(Player player, int slot) {
                // Returning EMPTY blocks shift-click transfers out of the button container.
                return ItemStack.EMPTY;
            }

            @Override
            public void clicked(int slot, int button, ClickType type, Player player) {
                // super.clicked is never called, so no item moves; only a plain left-click (PICKUP
                // with button 0) from a gamemaster triggers anything.
                if (!(player instanceof ServerPlayer sp) || !sp.hasPermissions(Commands.LEVEL_GAMEMASTERS) || type != ClickType.PICKUP || button != 0)
                    return;
                Button action = buttons.get(slot);
                if (action == null)
                    return;
                // The container closes before the action runs, so actions that open another menu
                // start from a closed one.
                sp.closeContainer();
                try {
                    action.action.run();
                } catch (RuntimeException ex) {
                    // Errors from actions, such as a failing requireBuilder, come back as the same
                    // prefixed chat message the commands use.
                    sp.sendSystemMessage(Text.component(Text.key("text.nightfall.room_editor_commands.263") + ex.getMessage()));
                }
            }
        }, Text.component(title)));
    }
}
