/*
 * Checks the plugin's message files. One test scans the main source tree for every message path
 * passed to the send, get and cancel methods and requires each path to be non-empty in both
 * bundled language files. The other tests use a TestServer: an unknown language falls back to
 * German, a reload switches to English, and a key removed from the data folder's copy is restored
 * from the bundled file on the next start.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesTest {

    /**
     * Each test gets its own empty directory for the server.
     */
    @TempDir
    Path folder;

    /** Every path passed to the message methods, or to cancelTeleport as the reason. */
    @Test
    void everyMessagePathTheCodeSendsIsInBothLanguages() throws Exception {
        // The pattern captures the first string literal in the call's arguments, before any
        // semicolon, that looks like a dotted path starting with lowercase letters. For example,
        // sendMessage(player, "home.created", ...) yields home.created.
        Pattern call = Pattern.compile("(?:sendMessage|sendRawMessage|getMessage|getRawMessage|cancelTeleport)\\([^;]*?\"([a-z]+\\.[a-z0-9.-]+)\"");
        Set<String> paths = new TreeSet<>();
        try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
            for (Path source : sources.filter(Files::isRegularFile).toList()) {
                Matcher matcher = call.matcher(Files.readString(source));
                while (matcher.find()) {
                    paths.add(matcher.group(1));
                }
            }
        }
        // This guards the scan itself: if the pattern stopped matching real calls, the set would
        // be empty and the language check below would pass without checking anything.
        assertTrue(paths.contains("teleport.cancelled-damage") && paths.contains("admin.info-no-cooldown"), paths::toString);

        for (String language : List.of("de_DE", "en_US")) {
            YamlConfiguration messages = new YamlConfiguration();
            // The bundled files are read from the test classpath as UTF-8, so umlauts and symbols
            // load as written.
            try (InputStreamReader reader = new InputStreamReader(
                    getClass().getClassLoader().getResourceAsStream("messages/messages_" + language + ".yml"), StandardCharsets.UTF_8)) {
                messages.load(reader);
            }
            // An empty default means that an absent key and a key set to an empty string both
            // count as missing.
            List<String> missing = paths.stream().filter(path -> messages.getString(path, "").isEmpty()).toList();
            assertEquals(List.of(), missing, "missing in messages_" + language + ".yml");
        }
    }

    @Test
    void unknownLanguageFallsBackToGermanAndReloadSwitchesToEnglish() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.config("language", "fr_FR");
            // fr_FR has no message file, so start logs a warning and uses German, as the German
            // /sethome reply confirms.
            assertPrinted(server.start(), "[WARNING] [HorizonsHomes] Language 'fr_FR' not found, using de_DE");
            assertPrinted(server.run("join player1", "player1 /sethome base"), "[player1] [HorizonsHomes] Home base wurde gesetzt!");

            server.config("language", "en_US");
            // Only the config changes before the reload, so the English replies show that the
            // reload switches language without a restart. player1 is no operator, so /homeadmin is
            // refused.
            List<String> out = server.run("console /homeadmin reload", "player1 /sethome farm", "player1 /homeadmin",
                    "player1 /delhome", "player1 /homes", "inv player1");
            assertPrinted(out, "[console] [HorizonsHomes] Configuration reloaded!");
            assertPrinted(out, "[player1] [HorizonsHomes] Home farm has been set!");
            assertPrinted(out, "[player1] [HorizonsHomes] You do not have permission to do that!");
            assertPrinted(out, "[player1 inv] Your Homes (2/3)");
            assertNotPrinted(out, "Missing message");
            // No German text such as "Welt" from the GUI lore may remain after the switch.
            assertNotPrinted(out, "Welt");
        }
    }

    @Test
    void keyDeletedFromTheDataFolderIsPutBackFromTheJar() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.start();
            server.stop();
            // Setting the key to null removes it from the data folder's copy while the server is
            // stopped.
            server.set("messages/messages_de_DE.yml", "home.created", null);
            assertPrinted(server.start(), "Added 1 new entries to messages_de_DE.yml");
            assertPrinted(server.run("join player1", "player1 /sethome base"), "[player1] [HorizonsHomes] Home base wurde gesetzt!");
            // The restored value is written back to the file on disk, not just held in memory.
            assertEquals("{prefix}&aHome &e{home} &awurde gesetzt!",
                    YamlConfiguration.loadConfiguration(server.dataFile("messages/messages_de_DE.yml")).getString("home.created"));
        }
    }
}
