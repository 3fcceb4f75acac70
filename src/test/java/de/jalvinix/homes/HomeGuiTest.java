/*
 * Drives the plugin's home-list GUI on a TestServer through scripted player commands and checks
 * the printed output. Each test starts a fresh server in a temporary folder and, most often via
 * startWithThreeHomes, gives player1 three homes. Commands such as "click", "inv" and "drop"
 * report back as tagged lines that assertPrinted matches. Many click sequences put a "wait 4"
 * before a click, because a click that follows another too closely is ignored. Covered here are
 * paging, the settings, icon, delete-confirm and info views, renaming through chat, ignored
 * clicks, and the chat list used when the GUI is switched off.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HomeGuiTest {

    /**
     * JUnit creates a new empty directory for each test and uses it as the server's folder, so
     * tests share no homes or config.
     */
    @TempDir
    Path folder;

    /** Starts with teleports without warmup and player1 (no operator) holding base, farm and mine. */
    private static void startWithThreeHomes(TestServer server) throws Exception {
        // With no warmup, a left click on a home teleports at once, which lets the tests check the
        // teleport in the same run call.
        server.config("teleport.warmup-seconds", 0);
        server.start();
        // base is set at 10 70 20 in world; farm and mine are both set at 5 40 -7 in world_nether,
        // facing yaw 180. Three homes fill a non-operator's limit, so the titles read (3/3).
        server.run("join player1", "move player1 world 10 70 20 90", "player1 /sethome base",
                "move player1 world_nether 5 40 -7 180", "player1 /sethome farm", "player1 /sethome mine");
    }

    @Test
    void homeListShowsEachHomeAndLeftClickTeleports() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            // Homes fill slots from 10 in the order they were made, so base, farm and mine land in
            // slots 10, 11 and 12. Slot 4 holds the info book.
            List<String> out = server.run("player1 /homes", "inv player1");
            assertPrinted(out, "[player1 open] Deine Homes (3/3)");
            assertPrinted(out, "[player1 inv] 4: BOOK \"Home-Info\" { / Spieler: player1 / Homes: 3/3");
            assertPrinted(out, "[player1 inv] 10: RED_BED \"base\" { / Welt: world / Position: 10, 70, 20");
            assertPrinted(out, "[player1 inv] 11: RED_BED \"farm\" { / Welt: world_nether / Position: 5, 40, -7");
            assertPrinted(out, "[player1 inv] 12: RED_BED \"mine\"");
            // All three homes fit on one page, so neither page arrow is placed.
            assertNotPrinted(out, "ARROW");

            // Items stay in place while the GUI is open, and can be dropped again once a button closed it.
            assertPrinted(server.run("drop player1"), "[player1 drop] cancelled");
            // Slot 10 is base. With a zero warmup the click closes the list and teleports to the
            // saved block coordinates, which print as 10.0 70.0 20.0. The drop then succeeds
            // because no GUI is open.
            out = server.run("click player1 10", "where player1", "drop player1");
            assertPrinted(out, "[player1 close] Deine Homes (3/3)");
            assertPrinted(out, "[player1 teleport] world 10.0 70.0 20.0");
            assertPrinted(out, "[player1 drop] dropped");

            // /home without a name opens the same list. Slot 49 only closes it: a close is
            // printed, and no teleport follows.
            out = server.run("player1 /home", "wait 4", "click player1 49", "drop player1");
            assertPrinted(out, "[player1 open] Deine Homes (3/3)");
            assertPrinted(out, "[player1 close] Deine Homes (3/3)");
            assertPrinted(out, "[player1 drop] dropped");
        }
    }

    @Test
    void thirtyHomesPageThroughAndPagesClamp() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // A filler that is no glass pane makes the arrow slots clickable without arrows.
            server.set("gui/gui_de_DE.yml", "home-list.background.material", "STONE");
            server.start();
            // horizonshomes.unlimited lifts the three-home limit, so all 30 /sethome calls succeed
            // and the title shows ∞ as the maximum.
            List<String> lines = new ArrayList<>(List.of("join player1", "perm player1 horizonshomes.unlimited true"));
            for (int i = 1; i <= 30; i++) {
                // The %02d format gives the names h01 to h30.
                lines.add(String.format("player1 /sethome h%02d", i));
            }
            server.run(lines.toArray(String[]::new));

            // A page holds 28 homes, h01 in slot 10 to h28 in slot 43. So h29 is missing, and page
            // 1 has a next arrow at 53 but no previous arrow at 45.
            List<String> out = server.run("player1 /homes", "inv player1");
            assertPrinted(out, "[player1 inv] 43: RED_BED \"h28\"");
            assertPrinted(out, "[player1 inv] 53: ARROW \"Nächste Seite ►\"");
            assertNotPrinted(out, "h29");
            assertNotPrinted(out, "45: ARROW");

            // Page 2 holds the other two homes, starting again at slot 10. It has a previous arrow
            // and no next arrow.
            out = server.run("click player1 53", "inv player1");
            assertPrinted(out, "[player1 inv] 10: RED_BED \"h29\"");
            assertPrinted(out, "[player1 inv] 11: RED_BED \"h30\"");
            assertPrinted(out, "[player1 inv] 45: ARROW \"◄ Vorherige Seite\"");
            assertNotPrinted(out, "12: RED_BED");
            assertNotPrinted(out, "53: ARROW");

            // Next on the last page reopens the last page, not an empty one.
            out = server.run("wait 4", "click player1 53", "inv player1");
            // The title counts all 30 homes, whatever page is shown.
            assertPrinted(out, "[player1 open] Deine Homes (30/∞)");
            assertPrinted(out, "[player1 inv] 10: RED_BED \"h29\"");

            // The previous arrow at slot 45 goes back from page 2 to page 1, where h01 is first
            // again.
            out = server.run("wait 4", "click player1 45", "inv player1");
            assertPrinted(out, "[player1 inv] 10: RED_BED \"h01\"");
            // Previous on page 1 does nothing.
            assertNotPrinted(server.run("wait 4", "click player1 45"), "[player1 open]");
        }
    }

    @Test
    void rightClickOpensSettingsAndChosenIconStaysAfterRestart() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            // A right click on a home opens its settings view rather than teleporting. A home with
            // no chosen icon shows "Unknown" as its current icon.
            List<String> out = server.run("player1 /homes", "click player1 10 RIGHT", "inv player1");
            assertPrinted(out, "[player1 open] Home: base");
            assertPrinted(out, "[player1 inv] 12: PAINTING \"Icon ändern\" { / Aktuelles Icon: Unknown");

            // Slot 12 in the settings opens the icon picker, in which slot 16 offers a chest.
            out = server.run("wait 4", "click player1 12", "inv player1");
            assertPrinted(out, "[player1 open] Icon wählen");
            assertPrinted(out, "[player1 inv] 16: CHEST \"Chest\"");

            // Picking an icon confirms it in chat and returns to the settings view, which now
            // names the new icon.
            out = server.run("wait 4", "click player1 16", "inv player1");
            assertPrinted(out, "[player1] [HorizonsHomes] Icon geändert zu Chest!");
            assertPrinted(out, "[player1 inv] 12: PAINTING \"Icon ändern\" { / Aktuelles Icon: Chest");

            // The restart checks that the icon was stored, not just held in memory. After the
            // restart the player has to join again.
            server.stop();
            server.start();
            out = server.run("join player1", "player1 /homes", "inv player1", "click player1 10 RIGHT", "wait 4", "click player1 12",
                    "inv player1");
            assertPrinted(out, "[player1 inv] 10: CHEST \"base\"");
            // Once the chest is the home's icon, the list draws base as a chest. In the picker the
            // chest is marked "(Ausgewählt)" with a glint.
            assertPrinted(out, "[player1 inv] 16: CHEST \"Chest (Ausgewählt)\" { / Dies ist dein aktuelles Icon} (glint)");
        }
    }

    @Test
    void shiftLeftAsksBeforeDeleting() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            // A shift-left click on mine (slot 12) opens a confirmation with the home shown at
            // slot 4, and deletes nothing yet.
            List<String> out = server.run("player1 /homes", "click player1 12 SHIFT_LEFT", "inv player1");
            assertPrinted(out, "[player1 open] Home löschen?");
            assertPrinted(out, "[player1 inv] 4: RED_BED \"⚠ mine ⚠\"");

            // Slot 15 in the confirmation backs out to the list, where mine is still present.
            out = server.run("wait 4", "click player1 15", "inv player1");
            assertPrinted(out, "[player1 open] Deine Homes (3/3)");
            assertPrinted(out, "[player1 inv] 12: RED_BED \"mine\"");

            // Slot 11 in the confirmation deletes the home, and the title count falls from 3/3 to
            // 2/3.
            out = server.run("wait 4", "click player1 12 SHIFT_LEFT", "wait 4", "click player1 11", "inv player1");
            assertPrinted(out, "[player1] [HorizonsHomes] Home mine wurde gelöscht!");
            assertPrinted(out, "[player1 open] Deine Homes (2/3)");
            assertNotPrinted(out, "\"mine\"");
        }
    }

    @Test
    void shiftRightShowsHomeInfo() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            // A shift-right click on farm (slot 11) opens a read-only info view.
            List<String> out = server.run("player1 /homes", "click player1 11 SHIFT_RIGHT", "inv player1");
            assertPrinted(out, "[player1 open] Home-Info: farm");
            // The stored yaw of 180 is shown as the facing "Norden".
            assertPrinted(out, "COMPASS \"Position\" { / Welt: world_nether / X: 5 / Y: 40 / Z: -7 /  / Blickrichtung: Norden}");
            // The creation date is compared with today's date in dd.MM.yyyy form, because the home
            // was made during this test.
            assertPrinted(out, "CLOCK \"Erstellt\" { / Datum: " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));

            // Slot 22 in the info view returns to the list.
            assertPrinted(server.run("wait 4", "click player1 22"), "[player1 open] Deine Homes (3/3)");
        }
    }

    @Test
    void renameAsksInChat() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            // Slot 14 in the settings closes the GUI and asks for the new name in chat. The drop
            // shows that the GUI is really closed.
            List<String> out = server.run("player1 /homes", "click player1 10 RIGHT", "wait 4", "click player1 14", "drop player1");
            assertPrinted(out, "[player1 close] Home: base");
            assertPrinted(out, "[player1] [HorizonsHomes] Gib den neuen Namen für das Home in den Chat ein.");
            assertPrinted(out, "[player1 drop] dropped");

            // The next chat line is taken as the new name and is not broadcast, so no "<player1>"
            // line appears. The settings view then reopens under the new name.
            out = server.run("chat player1 newbase", "player1 /homes", "inv player1");
            assertPrinted(out, "[player1] [HorizonsHomes] Home base wurde in newbase umbenannt!");
            assertPrinted(out, "[player1 open] Home: newbase");
            assertNotPrinted(out, "<player1>");
            assertPrinted(out, "[player1 inv] 10: RED_BED \"newbase\"");
        }
    }

    @Test
    void renameRefusesBadNamesAndCancelKeepsTheName() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            server.run("player1 /homes", "click player1 10 RIGHT");
            // The first name is 33 characters long (three runs of ten plus "abc"), one more than
            // the limit of 32. "FARM" clashes with the existing home farm despite the different
            // case. "Abbrechen" cancels the prompt.
            String[][] cases = {
                    {"abcdefghijabcdefghijabcdefghijabc", "Der Name ist zu lang (max. 32 Zeichen)!"},
                    {"bad name!", "Der Name enthält ungültige Zeichen!"},
                    {"FARM", "Ein Home mit dem Namen FARM existiert bereits!"},
                    {"Abbrechen", "Eingabe abgebrochen."}};
            for (String[] c : cases) {
                // Each reply ends the prompt, so every case clicks slot 14 again. Every outcome,
                // rejection or cancel, reopens the settings of base.
                List<String> out = server.run("wait 4", "click player1 14", "chat player1 " + c[0]);
                assertPrinted(out, "[player1] [HorizonsHomes] " + c[1]);
                assertPrinted(out, "[player1 open] Home: base");
                assertNotPrinted(out, "<player1>");
            }
            // The prompt takes one line only; the next goes to chat.
            assertPrinted(server.run("chat player1 hello"), "<player1> hello");
            // None of the refused inputs renamed the home.
            assertPrinted(server.run("player1 /homes", "inv player1"), "[player1 inv] 10: RED_BED \"base\"");
        }
    }

    @Test
    void clicksOutsideTheirPlaceDoNothing() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            startWithThreeHomes(server);
            // A click in the player's own inventory below the GUI is cancelled and moves nothing.
            List<String> out = server.run("give player1 DIAMOND 1", "player1 /homes", "click player1 54", "items player1");
            assertPrinted(out, "[player1 items] 0: DIAMOND");
            // A middle click on a home, a click on the filler in slot 0 and a click on the info
            // book in slot 4 neither open nor close anything.
            out = server.run("wait 4", "click player1 10 MIDDLE", "wait 4", "click player1 0", "wait 4", "click player1 4");
            assertNotPrinted(out, "[player1 open]");
            assertNotPrinted(out, "[player1 close]");

            // A click right after another is dropped; shift clicks count only in the home list.
            out = server.run("wait 4", "click player1 10 RIGHT", "click player1 12", "wait 4", "click player1 16 SHIFT_LEFT");
            assertPrinted(out, "[player1 open] Home: base");
            assertNotPrinted(out, "Icon wählen");
            assertNotPrinted(out, "Home löschen?");
            // A plain click on slot 16 in the settings opens the delete confirmation, so only the
            // shift variant was ignored above.
            assertPrinted(server.run("wait 4", "click player1 16"), "[player1 open] Home löschen?");
        }
    }

    @Test
    void withGuiDisabledHomesPrintsChatList() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // With the GUI off, /homes writes one chat line per home in the form "name (world: x,
            // y, z)" and opens no inventory.
            server.config("gui.enabled", false);
            startWithThreeHomes(server);
            List<String> out = server.run("player1 /homes");
            assertPrinted(out, "[player1] Deine Homes (3/3):");
            assertPrinted(out, "[player1] - base (world: 10, 70, 20)");
            assertPrinted(out, "[player1] - mine (world_nether: 5, 40, -7)");
            assertNotPrinted(out, "[player1 open]");
        }
    }
}
