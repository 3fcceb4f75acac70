/*
 * Tests that each priced action charges through the chosen economy provider, and that a refused
 * payment changes nothing. The server helper loads the named plugins and sets all four costs to 5,
 * with no warmup or cooldown. Each test then sets balances with script lines such as "money p1 7",
 * "points", "coins", "xp" or "give", reads them back the same way, and matches charge and refusal
 * messages built from CHARGED and NOT_ENOUGH plus the provider's formatted cost.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EconomyTest {

    /**
     * Followed by the formatted cost and " abgezogen.", e.g. CHARGED + "$5.00 abgezogen.".
     */
    private static final String CHARGED = "[p1] [HorizonsHomes] Dir wurden ";
    private static final String NOT_ENOUGH = "[p1] [HorizonsHomes] Du hast nicht genug Geld! Kosten: ";

    @TempDir
    Path folder;

    /** Economy on, every cost 5, no warmup or cooldown. */
    private TestServer server(String... standIns) throws Exception {
        // Not started yet, so callers can add config before start.
        TestServer server = new TestServer(folder, standIns);
        server.config("economy.enabled", true).config("economy.sethome-cost", 5).config("economy.teleport-cost", 5)
                .config("economy.delhome-cost", 5).config("economy.rename-cost", 5)
                .config("teleport.warmup-seconds", 0).config("teleport.cooldown-seconds", 0);
        return server;
    }

    /**
     * Each default provider, with Vault loaded beside it and its balance left at 0: a balance of 7
     * pays the cost of 5 in the provider's own format, the 2 left over are too little.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "vault             | Vault        |                                 | money p1 7           | $5.00      | [p1 money] $2.00",
        "playerpoints      | PlayerPoints | economies.playerpoints.enabled  | points p1 7          | 5 Points   | [p1 points] 2 points",
        "coinsengine:coins | CoinsEngine  | economies.coinsengine.enabled   | coins p1 7           | 5.00 Coins | [p1 coins] 2.00 Coins",
        "xp-levels         |              | economies.xp.enabled            | xp p1 7              | 5 Levels   | [p1 xp] level 2, 0% to the next",
        "xp-points         |              | economies.xp.enabled            | xp p1 1              | 5 XP       | [p1 xp] level 0, 29% to the next",
        "item              |              | economies.item-currency.enabled | give p1 GOLD_INGOT 7 | 5 Gold     | [p1 items] 0: GOLD_INGOT x2"})
    void defaultProviderChargesInItsFormat(String provider, String standIn, String enable, String setBalance, String cost,
            String balanceLeft) throws Exception {
        // An empty CSV cell arrives as null, so the xp and item rows load Vault only.
        try (TestServer server = standIn == null ? server("Vault") : server("Vault", standIn)) {
            server.config("economies.default", provider);
            if (enable != null) {
                // Every row that enables something sets the xp mode. It only matters for the two
                // xp rows, and only xp-points uses points.
                server.config(enable, true).config("economies.xp.mode", provider.equals("xp-points") ? "points" : "levels");
            }
            List<String> start = server.start();
            // The start log must list this provider on its provider line; the supplier prints the
            // whole log when it does not.
            assertTrue(start.stream().anyMatch(line -> line.contains("economy provider(s):") && line.contains(provider)),
                    () -> String.join("\n", start));

            List<String> paid = server.run("join p1", setBalance, "p1 /sethome a");
            assertPrinted(paid, CHARGED + cost + " abgezogen.");
            assertPrinted(paid, "[p1] [HorizonsHomes] Home a wurde gesetzt!");

            // Builds the read-back command from the first word of the balance line: "money p1 7"
            // gives "money p1", and "give p1 GOLD_INGOT 7" gives "items p1".
            List<String> unpaid = server.run("p1 /sethome b", setBalance.split(" ")[0].replace("give", "items") + " p1");
            assertPrinted(unpaid, NOT_ENOUGH + cost);
            assertNotPrinted(unpaid, "Home b wurde gesetzt");
            // For xp-points, level 1 holds 7 points in vanilla. Paying 5 leaves 2, which is level
            // 0 and 2/7, about 29%, of the way to the next level.
            assertPrinted(unpaid, balanceLeft);
        }
    }

    /**
     * The Vault hook finds the stand-in economy, and each cost path charges once: /sethome new and
     * moved, /home, /delhome, GUI rename and delete.
     */
    @Test
    void everyCostPathCharges() throws Exception {
        try (TestServer server = server("Vault")) {
            assertPrinted(server.start(), "[HorizonsHomes] Vault hook enabled!");
            // Money trace: start at 35, then 5 each for the new home, the move, /home and /delhome
            // leaves $15.00. The move shows a as updated, and /home lands on its new place.
            List<String> out = server.run("join p1", "money p1 35", "p1 /sethome a", "move p1 world 30 70 30", "p1 /sethome a",
                    "move p1 world 0 70 0", "p1 /home a", "where p1", "p1 /delhome a", "money p1");
            assertPrinted(out, "[p1] [HorizonsHomes] Home a wurde aktualisiert!");
            assertPrinted(out, "[p1 where] world 30.0 70.0 30.0");
            assertPrinted(out, "[p1] [HorizonsHomes] Home a wurde gelöscht!");
            assertPrinted(out, "[p1 money] $15.00");

            // A new home b costs 5, and renaming it to c through settings slot 14 and chat costs 5
            // more, leaving $5.00.
            out = server.run("p1 /sethome b", "p1 /homes", "wait 4", "click p1 10 RIGHT", "wait 4", "click p1 14", "chat p1 c",
                    "wait 4", "money p1");
            assertPrinted(out, "[p1] [HorizonsHomes] Home b wurde in c umbenannt!");
            assertPrinted(out, "[p1 money] $5.00");

            // Slot 16 and then slot 11 delete c for the last 5, reaching $0.00 and an empty list.
            out = server.run("wait 4", "click p1 16", "wait 4", "click p1 11", "wait 4", "inv p1", "money p1");
            assertPrinted(out, CHARGED + "$5.00 abgezogen.");
            assertPrinted(out, "[p1] [HorizonsHomes] Home c wurde gelöscht!");
            assertPrinted(out, "[p1 inv] Deine Homes (0/3)");
            assertPrinted(out, "[p1 money] $0.00");
        }
    }

    /**
     * Too little money changes nothing: /sethome neither makes a home nor moves one, /home stays
     * put, the GUI keeps the name and the home, /delhome keeps the home where it was.
     */
    @Test
    void unpaidCostsChangeNothing() throws Exception {
        try (TestServer server = server("Vault")) {
            server.start();
            // Home a is made while the bypass is on, so it costs nothing; the balance of 4 is then
            // one short of every cost of 5.
            server.run("join p1", "perm p1 horizonshomes.bypass.economy true", "p1 /sethome a", "p1 /homes", "wait 4",
                    "click p1 10 RIGHT", "wait 4", "click p1 12", "wait 4", "click p1 10", "wait 4", "close p1",
                    "perm p1 horizonshomes.bypass.economy false", "money p1 4", "move p1 world 30 70 30");

            List<String> out = server.run("p1 /sethome a");
            assertPrinted(out, NOT_ENOUGH + "$5.00");
            assertNotPrinted(out, "aktualisiert");
            out = server.run("p1 /sethome b");
            assertPrinted(out, NOT_ENOUGH + "$5.00");
            assertNotPrinted(out, "gesetzt");
            out = server.run("p1 /home a", "where p1");
            assertPrinted(out, NOT_ENOUGH + "$5.00");
            assertPrinted(out, "[p1 where] world 30.0 70.0 30.0");
            out = server.run("p1 /homes", "wait 4", "click p1 10 RIGHT", "wait 4", "click p1 14", "chat p1 renamed");
            assertPrinted(out, NOT_ENOUGH + "$5.00");
            assertNotPrinted(out, "umbenannt");
            out = server.run("wait 4", "click p1 16", "wait 4", "click p1 11", "wait 4", "inv p1");
            assertPrinted(out, NOT_ENOUGH + "$5.00");
            assertNotPrinted(out, "gelöscht");
            // After the refused GUI delete, the list still shows a at 1, 64, 1 in slot 10, so
            // neither the refused /sethome a nor the rename or delete changed it.
            assertPrinted(out, "[p1 inv] 10: WHITE_BED \"a\" { / Welt: world / Position: 1, 64, 1 /");

            out = server.run("close p1", "p1 /delhome a", "p1 /homes", "inv p1", "money p1");
            assertPrinted(out, NOT_ENOUGH + "$5.00");
            assertNotPrinted(out, "gelöscht");
            assertPrinted(out, "[p1 inv] Deine Homes (1/3)");
            assertPrinted(out, "\"a\" { / Welt: world / Position: 1, 64, 1 /");
            // None of the six refusals took any of the 4.
            assertPrinted(out, "[p1 money] $4.00");
        }
    }

    /** With no provider loaded every cost is refused; the bypass permission still pays nothing. */
    @Test
    void noProviderRefusesEveryCostButBypassIsFree() throws Exception {
        try (TestServer server = server()) {
            assertPrinted(server.start(), "[HorizonsHomes] No economy providers available!");

            List<String> out = server.run("join p1", "p1 /sethome a");
            // With no provider, NoOpEconomyProvider formats the cost as plain "5.00", and its
            // withdraw refuses every amount except 0.
            assertPrinted(out, NOT_ENOUGH + "5.00");
            assertNotPrinted(out, "gesetzt");

            out = server.run("perm p1 horizonshomes.bypass.economy true", "p1 /sethome a", "move p1 world 30 70 30",
                    "p1 /home a");
            // The bypass skips payment altogether, so no charge line appears even though no
            // provider exists.
            assertNotPrinted(out, CHARGED);
            assertPrinted(out, "[p1] [HorizonsHomes] Home a wurde gesetzt!");
            assertPrinted(out, "[p1] [HorizonsHomes] Du wurdest zu a teleportiert!");

            out = server.run("perm p1 horizonshomes.bypass.economy false", "p1 /home a", "p1 /delhome a");
            // Without the bypass, the refused /home also blocks its teleport, and /delhome keeps
            // the home.
            assertPrinted(out, NOT_ENOUGH + "5.00");
            assertNotPrinted(out, "teleportiert");
            assertNotPrinted(out, "gelöscht");

            out = server.run("perm p1 horizonshomes.bypass.economy true", "p1 /delhome a");
            assertNotPrinted(out, CHARGED);
            assertPrinted(out, "[p1] [HorizonsHomes] Home a wurde gelöscht!");
        }
    }
}
