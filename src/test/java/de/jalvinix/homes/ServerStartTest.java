/*
 * Smoke test for the whole plugin on a TestServer. It checks the enable and disable log lines,
 * checks that the start log holds no exception, and runs a few commands as an operator, a
 * non-operator and the console, including tab completion of /homeadmin.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {

    /**
     * Each run starts the server in a fresh empty directory.
     */
    @TempDir
    Path folder;

    @Test
    void startsRunsCommandsAndStops() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            List<String> start = server.start();
            assertPrinted(start, "[HorizonsHomes] HorizonsHomes v1.0.0 has been enabled!");
            assertNotPrinted(start, "Exception");

            // player1 is an operator and gets the admin help; player2 is not and is refused. The
            // console cannot use the player-only /sethome, and completing "d" offers the
            // subcommands that start with d.
            List<String> out = server.run("join player1 op", "player1 /homeadmin", "join player2", "player2 /homeadmin",
                    "console /sethome", "tab player1 /homeadmin d");
            assertPrinted(out, "[player1] HorizonsHomes - Admin-Befehle");
            assertPrinted(out, "[player1] /homeadmin clearcooldown <Spieler> - Teleport-Cooldown eines Spielers zurücksetzen");
            assertPrinted(out, "[player2] [HorizonsHomes] Dazu hast du keine Berechtigung!");
            assertPrinted(out, "[console] [HorizonsHomes] Dieser Befehl kann nur von Spielern genutzt werden!");
            assertPrinted(out, "[player1 tab] delete, deleteall");

            // stop returns the log lines written while the plugin shuts down.
            assertPrinted(server.stop(), "[HorizonsHomes] HorizonsHomes has been disabled!");
        }
    }
}
