package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {

    /**
     * For a non-operator with two of three homes, this resolves to "2/3 1".
     */
    private static final String ALL = "%horizonshomes_count%/%horizonshomes_max% %horizonshomes_remaining%";

    @TempDir
    Path folder;

    @Test
    void placeholdersGiveCountMaxAndRemaining() throws Exception {
        try (TestServer server = new TestServer(folder, "PlaceholderAPI")) {
            assertPrinted(server.start(), "[HorizonsHomes] PlaceholderAPI hook enabled!");

            List<String> out = server.run("join player1", "player1 /sethome a", "move player1 world 100 70 -20",
                    "player1 /sethome b", "papi player1 " + ALL);
            assertPrinted(out, "[player1 papi] 2/3 1");
        }
    }

    @Test
    void unlimitedGivesInfinityAndOtherNamesStayAsWritten() throws Exception {
        try (TestServer server = new TestServer(folder, "PlaceholderAPI")) {
            server.start();

            // "op" makes admin an operator, who has no limit, so both max and remaining resolve to
            // ∞ while count is still 1.
            List<String> out = server.run("join admin op", "admin /sethome a", "papi admin " + ALL,
                    "join player1", "papi player1 %horizonshomes_COUNT% %horizonshomes_homes% %horizonshomes_% %other_count%");
            assertPrinted(out, "[admin papi] 1/\u221E \u221E");
            assertPrinted(out, "[player1 papi] 0 %horizonshomes_homes% %horizonshomes_% %other_count%");
        }
    }

    @Test
    void guiTextsGoThroughPlaceholderApiOnlyWhenItIsLoaded() throws Exception {
        // Runs once with the plugin and once without it. Each run uses its own subfolder because
        // the test method shares one temporary directory.
        for (boolean loaded : new boolean[] {true, false}) {
            Path dir = folder.resolve(String.valueOf(loaded));
            try (TestServer server = loaded ? new TestServer(dir, "PlaceholderAPI") : new TestServer(dir)) {
                server.config("language", "en_US")
                        .set("gui/gui_en_US.yml", "home-list.title", "Homes %horizonshomes_count%")
                        .set("gui/gui_en_US.yml", "home-list.info.lore", List.of("Left %horizonshomes_remaining% %other_x%"));
                List<String> start = server.start();

                List<String> out = server.run("join player1", "player1 /sethome a", "player1 /homes", "inv player1");
                if (loaded) {
                    assertPrinted(start, "PlaceholderAPI hook enabled!");
                    // With the plugin loaded, one home gives "Homes 1", and 3 − 1 leaves 2 for
                    // remaining.
                    assertPrinted(out, "[player1 inv] Homes 1");
                    assertPrinted(out, "[player1 inv] 4: BOOK \"Home Info\" {Left 2 %other_x%}");
                } else {
                    assertNotPrinted(start, "PlaceholderAPI");
                    assertPrinted(out, "[player1 inv] Homes %horizonshomes_count%");
                    assertPrinted(out, "[player1 inv] 4: BOOK \"Home Info\" {Left %horizonshomes_remaining% %other_x%}");
                }
            }
        }
    }
}
