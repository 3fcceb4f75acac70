/*
 * Tests for "plugin:id" item references in the GUI files and in the item currency. TestServer
 * starts with the named item plugins, each "customitem" line tells it which material an id
 * resolves to, and server.set edits the German GUI file before start. Results are read back from
 * "inv" lines (slot, material and quoted name of the open inventory) and from "items" lines (the
 * player's own inventory). Ids that do not resolve either fall back to the configured default or
 * are left out.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomItemTest {

    /**
     * Each server.set here edits this file; keys such as icon-select.icons are paths inside it.
     */
    private static final String GUI = "gui/gui_de_DE.yml";
    /**
     * Each name is also expected in a "support enabled" start-up line.
     */
    private static final String[] PLUGINS = {"ItemsAdder", "Oraxen", "HeadDatabase", "MMOItems", "Slimefun", "Nexo",
        "ExecutableItems", "EcoItems"};
    /**
     * Sets home a, opens /homes, right-clicks the home in slot 10 to open its settings, then
     * clicks slot 12 for the icon choice; each wait lets the GUI switch before the next step.
     */
    private static final String[] OPEN_ICON_SELECT = {"join player1", "player1 /sethome a", "player1 /homes",
        "click player1 10 RIGHT", "wait 4", "click player1 12", "wait 4", "inv player1"};

    @TempDir
    Path folder;

    @Test
    void iconsFromEveryPluginShowAndAreStoredOnTheHome() throws Exception {
        try (TestServer server = new TestServer(folder, PLUGINS)) {
            server.set(GUI, "icon-select.icons", List.of("itemsadder:myns:red_chair", "oraxen:ruby", "hdb:1234",
                    "mmoitems:SWORD:FIRE_BLADE", "slimefun:COPPER_WIRE", "nexo:amethyst_blade", "executableitems:magic_wand",
                    "ecoitems:lucky_coin"));
            List<String> start = server.start();
            for (String plugin : PLUGINS) {
                assertPrinted(start, "[HorizonsHomes] " + plugin + " support enabled!");
            }
            server.run("customitem ItemsAdder myns:red_chair CAKE", "customitem Oraxen ruby RED_DYE",
                    "customitem HeadDatabase 1234 PLAYER_HEAD", "customitem MMOItems SWORD:FIRE_BLADE NETHERITE_SWORD",
                    "customitem Slimefun COPPER_WIRE PAPER", "customitem Nexo amethyst_blade DIAMOND_SWORD",
                    "customitem ExecutableItems magic_wand TORCH", "customitem EcoItems lucky_coin SUNFLOWER");

            // Icons fill the slots from 9 in list order. Display names with no special rule are
            // lowercased, underscores become spaces, and each space-separated word gets a capital,
            // e.g. mmoitems:SWORD:FIRE_BLADE becomes "Mmoitems:sword:fire Blade".
            List<String> out = server.run(OPEN_ICON_SELECT);
            assertPrinted(out, "[player1 inv] 9: CAKE \"Red Chair (Myns)\"");
            assertPrinted(out, "[player1 inv] 10: RED_DYE \"Ruby (Oraxen)\"");
            assertPrinted(out, "[player1 inv] 11: PLAYER_HEAD \"HeadDatabase #1234\"");
            assertPrinted(out, "[player1 inv] 12: NETHERITE_SWORD \"Mmoitems:sword:fire Blade\"");
            assertPrinted(out, "[player1 inv] 13: PAPER \"Slimefun:copper Wire\"");
            assertPrinted(out, "[player1 inv] 14: DIAMOND_SWORD \"Nexo:amethyst Blade\"");
            assertPrinted(out, "[player1 inv] 15: TORCH \"Executableitems:magic Wand\"");
            assertPrinted(out, "[player1 inv] 16: SUNFLOWER \"Ecoitems:lucky Coin\"");

            // Slot 14 holds the Nexo item, so choosing it sets the icon.
            assertPrinted(server.run("click player1 14", "wait 4"), "[player1] [HorizonsHomes] Icon geändert zu Nexo:amethyst Blade!");
            server.stop();
            // Restarting on the same folder reloads the home from storage, so the sword in the
            // list and the name under Aktuelles Icon show the custom icon was kept.
            server.start();
            out = server.run("join player1", "player1 /homes", "inv player1", "click player1 10 RIGHT", "wait 4", "inv player1");
            assertPrinted(out, "[player1 inv] 10: DIAMOND_SWORD \"a\"");
            assertPrinted(out, "[player1 inv] 12: PAINTING \"Icon ändern\" { / Aktuelles Icon: Nexo:amethyst Blade");
        }
    }

    @Test
    void buttonsAndBackgroundsTakeCustomItemsAndUnknownIdsFallBack() throws Exception {
        // Only these three plugins load, so nothing can resolve hdb:1234.
        try (TestServer server = new TestServer(folder, "Oraxen", "Slimefun", "MMOItems")) {
            server.set(GUI, "home-list.close.material", "oraxen:closer")
                    .set(GUI, "home-list.background.material", "slimefun:BG")
                    .set(GUI, "home-settings.back.material", "oraxen:missing")
                    .set(GUI, "home-settings.background.material", "slimefun:missing")
                    .set(GUI, "icon-select.icons", List.of("oraxen:missing", "mmoitems:SWORD", "mmoitems:AXE:FIRE_BLADE",
                            "hdb:1234", "slimefun:COPPER_WIRE", "DIAMOND"));
            server.start();
            server.run("customitem Oraxen closer OAK_DOOR", "customitem Slimefun BG BLACK_STAINED_GLASS_PANE",
                    "customitem Slimefun COPPER_WIRE PAPER", "customitem MMOItems SWORD:FIRE_BLADE NETHERITE_SWORD");

            List<String> out = server.run("join player1", "player1 /sethome a", "player1 /homes", "inv player1");
            // oraxen:closer resolves through its customitem line to OAK_DOOR.
            assertPrinted(out, "[player1 inv] 49: OAK_DOOR \"Schließen\"");
            assertEquals(Material.BLACK_STAINED_GLASS_PANE, topItem(0));

            out = server.run("click player1 10 RIGHT", "wait 4", "inv player1");
            // oraxen:missing and slimefun:missing resolve to nothing, so the back button and the
            // background show ARROW and GRAY_STAINED_GLASS_PANE instead.
            assertPrinted(out, "[player1 inv] 22: ARROW \"◄ Zurück\"");
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, topItem(0));

            out = server.run("click player1 12", "wait 4", "inv player1");
            // Of the six icons, only slimefun:COPPER_WIRE and DIAMOND resolve. oraxen:missing,
            // mmoitems:SWORD and mmoitems:AXE:FIRE_BLADE match no customitem line, and hdb has no
            // plugin, so these are dropped and slot 11 stays empty.
            assertPrinted(out, "[player1 inv] 9: PAPER \"Slimefun:copper Wire\"");
            assertPrinted(out, "[player1 inv] 10: DIAMOND \"Diamond\"");
            assertNotPrinted(out, "[player1 inv] 11:");
        }
    }

    @Test
    void itemCurrencyIsTheCustomItemOrFallsBackToTheMaterial() throws Exception {
        try (TestServer server = new TestServer(folder, "EcoItems")) {
            server.config("economy.enabled", true).config("economy.sethome-cost", 2.0)
                    .config("economies.default", "item").config("economies.item-currency.enabled", true)
                    .config("economies.item-currency.custom-item", "ecoitems:lucky_coin");
            server.start();
            // The reload reads the currency again now that lucky_coin is defined.
            server.run("customitem EcoItems lucky_coin SUNFLOWER", "console /homeadmin reload");

            // Five plain sunflowers and three lucky_coin sunflowers are given. The cost of 2 takes
            // two coins, so the plain stack stays at x5 and one coin is left, which is too few for
            // /sethome b.
            List<String> out = server.run("join player1", "give player1 SUNFLOWER 5", "give player1 EcoItems:lucky_coin 3",
                    "player1 /sethome a", "items player1", "player1 /sethome b");
            assertPrinted(out, "[player1] [HorizonsHomes] Dir wurden 2 Gold abgezogen.");
            assertPrinted(out, "[player1 items] 0: SUNFLOWER x5");
            assertPrinted(out, "[player1 items] 1: SUNFLOWER \"lucky_coin\"");
            assertPrinted(out, "[player1] [HorizonsHomes] Du hast nicht genug Geld! Kosten: 2 Gold");

            // An id that does not resolve makes the currency fall back to a material; three gold
            // ingots pay 2 and leave one, shown without a count.
            server.config("economies.item-currency.custom-item", "ecoitems:missing");
            out = server.run("console /homeadmin reload", "give player1 GOLD_INGOT 3", "player1 /sethome b", "items player1");
            assertPrinted(out, "[player1] [HorizonsHomes] Home b wurde gesetzt!");
            assertPrinted(out, "[player1 items] 2: GOLD_INGOT");
            assertNotPrinted(out, "GOLD_INGOT x");
        }
    }

    @Test
    void withoutThePluginsNoSupportIsLoggedAndCustomIdsAreDropped() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.set(GUI, "icon-select.icons", List.of("oraxen:ruby", "itemsadder:myns:red_chair", "DIAMOND"));
            List<String> start = server.start();
            assertNotPrinted(start, "support enabled");

            // Without the plugins both custom icons are left out, leaving DIAMOND alone in slot 9.
            List<String> out = server.run(OPEN_ICON_SELECT);
            assertPrinted(out, "[player1 inv] 9: DIAMOND \"Diamond\"");
            assertNotPrinted(out, "[player1 inv] 10:");
        }
    }

    private static Material topItem(int slot) {
        // Reads the item type straight from the open top inventory, for slots where only the
        // material matters.
        return Bukkit.getPlayer("player1").getOpenInventory().getTopInventory().getItem(slot).getType();
    }
}
