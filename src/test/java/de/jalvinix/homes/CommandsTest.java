/*
 * Command tests that script a TestServer in a fresh temporary folder. Lines such as "join",
 * "move", "perm", "tab" and "<player> /command" run in order, and the printed output lines are
 * then checked with assertPrinted and assertNotPrinted. Config set before start applies at start;
 * config changed later takes effect through /homeadmin reload. Each server is closed by
 * try-with-resources, and JUnit gives every test a new folder, so each test begins with no stored
 * homes.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    Path folder;

    @Test
    void sethomeAndDelhomeFollowTheNameAndLimitRules() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.start();
            // "bad.name" fails the character rule and 33 letters exceed the 32-letter limit. Then
            // a, b and the nameless /sethome (stored as "home") fill the limit of 3, so d is
            // refused. /sethome A matches a regardless of case and moves it, and deleting b frees
            // the slot that d then takes.
            List<String> out = server.run("join player1", "player1 /sethome bad.name", "player1 /sethome " + "a".repeat(33),
                    "player1 /sethome a", "player1 /sethome b", "player1 /sethome", "player1 /sethome d",
                    "move player1 world 9 70 9", "player1 /sethome A", "player1 /delhome", "player1 /delhome nope",
                    "player1 /delhome b", "player1 /sethome d", "console /homeadmin list player1");
            assertPrinted(out, "[player1] [HorizonsHomes] Ungültiger Name! Erlaubt sind nur Buchstaben, Zahlen, _ und -.");
            assertPrinted(out, "[player1] [HorizonsHomes] Der Name ist zu lang (max. 32 Zeichen)!");
            assertPrinted(out, "[player1] [HorizonsHomes] Home home wurde gesetzt!");
            assertPrinted(out, "[player1] [HorizonsHomes] Du hast die maximale Anzahl an Homes erreicht (3)!");
            assertPrinted(out, "[player1] [HorizonsHomes] Home A wurde aktualisiert!");
            assertPrinted(out, "[player1] [HorizonsHomes] Verwendung: /delhome <Name>");
            assertPrinted(out, "[player1] [HorizonsHomes] Das Home nope existiert nicht!");
            assertPrinted(out, "[player1] [HorizonsHomes] Home b wurde gelöscht!");
            assertPrinted(out, "[player1] [HorizonsHomes] Home d wurde gesetzt!");
            // The listing still says a, with the coordinates of the later move, so the name in
            // other case updated the home without renaming it.
            assertPrinted(out, "[console] - a (world: 9, 70, 9)");
        }
    }

    @Test
    void disabledWorldsAndCrossWorldTeleports() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Zero warmup makes /home teleport at once, so the teleport line appears within the
            // same run.
            server.config("teleport.warmup-seconds", 0).config("homes.allow-cross-world", false);
            server.start();
            server.run("join player1", "player1 /sethome base", "move player1 world_nether 0 70 0", "player1 /sethome hell");
            // Both homes already exist. The disabled world only applies after the reload on the
            // next line, and World_Nether still matches world_nether.
            server.config("homes.disabled-worlds", List.of("World_Nether"));
            // From the nether, /home base is refused as a cross-world teleport and /home hell is
            // refused for its disabled world; with horizonshomes.bypass.world, the repeated /home
            // base goes through.
            List<String> out = server.run("console /homeadmin reload", "player1 /sethome hell2", "player1 /home base",
                    "player1 /home hell", "perm player1 horizonshomes.bypass.world true", "player1 /home base");
            assertPrinted(out, "[player1] [HorizonsHomes] In dieser Welt kannst du keine Homes setzen!");
            assertPrinted(out, "[player1] [HorizonsHomes] Teleports in andere Welten sind deaktiviert!");
            assertPrinted(out, "[player1] [HorizonsHomes] Teleports in die Welt world_nether sind deaktiviert!");
            assertPrinted(out, "[player1 teleport] world 0.5 64.0 0.5");
        }
    }

    @Test
    void adminCommandsOnAnotherPlayersHomes() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.config("teleport.warmup-seconds", 0);
            server.start();
            // "op" makes admin an operator; player2's /home base starts the cooldown that info
            // then reports.
            server.run("join admin op", "join player2", "player2 /sethome base", "move player2 world 10 70 10",
                    "player2 /sethome farm", "player2 /home base");
            // Each delete and deleteall runs twice, so the second one shows the not-found reply.
            // Once farm is gone, deleteall removes only base, hence "Alle 1 Homes".
            List<String> out = server.run("admin /homeadmin tp player2 farm", "admin /homeadmin info player2",
                    "admin /homeadmin clearcooldown player2", "admin /homeadmin info player2", "admin /homeadmin info ghost",
                    "tab admin /homeadmin tp player2 f", "admin /homeadmin delete player2 farm", "admin /homeadmin delete player2 farm",
                    "admin /homeadmin deleteall player2", "admin /homeadmin deleteall player2", "admin /homeadmin tp",
                    "console /homeadmin tp player2 base");
            assertPrinted(out, "[admin teleport] world 10.0 70.0 10.0");
            assertPrinted(out, "[admin] Teleport-Cooldown: 29s");
            assertPrinted(out, "[admin] [HorizonsHomes] Der Teleport-Cooldown von player2 wurde zurückgesetzt!");
            assertPrinted(out, "[admin] Teleport-Cooldown: keiner");
            assertPrinted(out, "[admin] [HorizonsHomes] Spieler ghost ist nicht online!");
            assertPrinted(out, "[admin tab] farm");
            assertPrinted(out, "[admin] [HorizonsHomes] Home farm von player2 wurde gelöscht!");
            assertPrinted(out, "[admin] [HorizonsHomes] Spieler player2 hat kein Home namens farm!");
            assertPrinted(out, "[admin] [HorizonsHomes] Alle 1 Homes von player2 wurden gelöscht!");
            assertPrinted(out, "[admin] [HorizonsHomes] player2 hat keine Homes.");
            assertPrinted(out, "[admin] [HorizonsHomes] Verwendung: /homeadmin tp <Spieler> <Home>");
            // /homeadmin tp needs a player to teleport, so the console gets the players-only
            // reply.
            assertPrinted(out, "[console] [HorizonsHomes] Dieser Befehl kann nur von Spielern genutzt werden!");
            assertNotPrinted(out, "Missing message");
        }
    }

    @Test
    void tabCompletesHomeNames() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.start();
            List<String> out = server.run("join player1", "player1 /sethome Base", "player1 /sethome farm", "tab player1 /home b",
                    "tab player1 /delhome ", "tab player1 /sethome New", "tab player1 /homeadmin ");
            // List.contains needs the exact line, so "b" must complete to Base alone, in its
            // stored case and without farm.
            assertTrue(out.contains("[player1 tab] Base"), "whole line [player1 tab] Base in " + out);
            assertPrinted(out, "[player1 tab] Base, farm");
            // A new name offered to /sethome comes back lowercased.
            assertPrinted(out, "[player1 tab] new");
            // player1 joined without op, so the admin subcommand reload is not offered.
            assertNotPrinted(out, "reload");
        }
    }
}
