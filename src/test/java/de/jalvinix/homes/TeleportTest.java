/*
 * Tests the teleport flow on a TestServer: the warmup with its chat and action-bar messages, the
 * cooldown, cancelling on damage or movement, refunds of the Vault cost, respawning at the default
 * home, and dropping a rename prompt when the player quits. Config changes made after start take
 * effect only after "/homeadmin reload", and several tests rely on that order.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportTest {

    /**
     * A new temporary directory is used as the server folder for each test.
     */
    @TempDir
    Path folder;

    @Test
    void warmupShowsTheBarThenTeleportsAndStartsTheCooldown() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // A one-second warmup makes /home announce the wait and show the progress bar before
            // it teleports.
            server.config("teleport.warmup-seconds", 1);
            server.start();
            // The player moves away before /home so that the teleport is visible. "wait 25"
            // outlasts the one-second warmup, and the second /home hits the cooldown the first one
            // started.
            List<String> out = server.run("join player1", "player1 /sethome base", "move player1 world 40 70 40",
                    "player1 /home base", "wait 25", "player1 /home base");
            assertPrinted(out, "[player1] [HorizonsHomes] Teleport zu base in 1 Sekunden. Nicht bewegen!");
            assertPrinted(out, "[player1 actionbar] ✦ ᴛᴇʟᴇᴘᴏʀᴛ ᴢᴜ base » ██████████░░░░░░░░░░ « 1ѕ");
            // No raw "&" colour codes may reach the player; all text is translated first.
            assertNotPrinted(out, "&");
            // base was set right after joining, at the spawn point 0.5 64.0 0.5.
            assertPrinted(out, "[player1 teleport] world 0.5 64.0 0.5");
            assertPrinted(out, "[player1] [HorizonsHomes] Du wurdest zu base teleportiert!");
            assertPrinted(out, "[player1] [HorizonsHomes] Bitte warte noch 29s, bevor du dich erneut teleportierst.");
        }
    }

    /** A cancelled warmup, or a quit during it, gives its teleport cost back; one that runs keeps it. */
    @Test
    void damageOrMovingCancelsTheWarmup() throws Exception {
        try (TestServer server = new TestServer(folder, "Vault")) {
            server.config("teleport.warmup-seconds", 1).config("teleport.cooldown-seconds", 0).config("economy.enabled", true)
                    .config("economy.teleport-cost", 5);
            server.start();
            // Damage cancels the first warmup, and moving two blocks cancels the second. Both
            // refund, so the balance is back at 10.
            List<String> out = server.run("join player1", "money player1 10", "player1 /sethome base", "move player1 world 40 70 40",
                    "player1 /home base", "damage player1", "player1 /home base", "move player1 world 40 70 42", "wait 25");
            assertPrinted(out, "[player1] [HorizonsHomes] Teleport abgebrochen, weil du Schaden erhalten hast!");
            assertPrinted(out, "[player1] [HorizonsHomes] Teleport abgebrochen, weil du dich bewegt hast!");
            assertNotPrinted(out, "[player1 teleport]");
            assertPrinted(server.run("money player1"), "[player1 money] $10.00");

            // This turns off cancelling on damage, and the reload below applies it.
            server.config("teleport.cancel-on-damage", false);
            out = server.run("console /homeadmin reload", "player1 /home base", "damage player1", "wait 25", "money player1");
            assertNotPrinted(out, "abgebrochen");
            assertPrinted(out, "[player1 teleport] world 0.5 64.0 0.5");
            // The teleport went ahead, so the cost stays paid: 10 − 5 = 5.
            assertPrinted(out, "[player1 money] $5.00");

            // The quit charges 5 and refunds 5, so the balance stays at 5.
            server.run("player1 /home base", "quit player1", "join player1");
            assertPrinted(server.run("money player1"), "[player1 money] $5.00");
        }
    }

    @Test
    void respawnAtTheDefaultHomeWhenSwitchedOn() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // /sethome without a name makes the default home, which is used on respawn when this
            // option is on.
            server.config("homes.respawn-at-default-home", true);
            server.start();
            List<String> out = server.run("join player1", "move player1 world 30 65 -30", "player1 /sethome", "respawn player1",
                    "join player2", "respawn player2");
            assertPrinted(out, "[player1 respawn] world 30.0 65.0 -30.0");
            assertPrinted(out, "[player2 respawn] world 0.5 64.0 0.5");

            server.config("homes.respawn-at-default-home", false);
            // After the option is turned off and reloaded, player1 also respawns at the world
            // spawn.
            assertPrinted(server.run("console /homeadmin reload", "respawn player1"), "[player1 respawn] world 0.5 64.0 0.5");
        }
    }

    @Test
    void quitDropsAnOpenRenamePrompt() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.start();
            // Slot 14 in the settings opens the rename prompt. After the quit and rejoin,
            // "renamed" goes to public chat and base keeps its name.
            List<String> out = server.run("join player1", "player1 /sethome base", "player1 /homes", "click player1 10 RIGHT",
                    "wait 4", "click player1 14", "quit player1", "join player1", "chat player1 renamed", "player1 /homes",
                    "inv player1");
            assertPrinted(out, "[player1] [HorizonsHomes] Gib den neuen Namen für das Home in den Chat ein.");
            assertPrinted(out, "<player1> renamed");
            assertPrinted(out, "[player1 inv] 10: RED_BED \"base\"");
        }
    }
}
