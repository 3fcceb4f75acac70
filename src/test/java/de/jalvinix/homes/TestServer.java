package de.jalvinix.homes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.Console;
import standin.StandInServer;

/**
 * HorizonsHomes on the stand-in server, in a folder of its own, as the program joins it: the
 * plugin.yml and classes of the build, the stand-in plug-ins named, and console lines.
 */
final class TestServer implements AutoCloseable {

    private final Path folder;
    private final String[] standIns;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private StandInServer server;
    private Console console;

    TestServer(Path folder, String... standIns) {
        this.folder = folder;
        this.standIns = standIns;
    }

    File dataFile(String name) {
        return folder.resolve("plugins/HorizonsHomes/" + name).toFile();
    }

    /**
     * Sets a key in one of the data folder's files before the next start or reload; the file
     * is first taken from the jar when it is not there yet.
     */
    TestServer set(String file, String key, Object value) throws Exception {
        File target = dataFile(file);
        if (!target.exists()) {
            target.getParentFile().mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(file)) {
                Files.write(target.toPath(), in.readAllBytes());
            }
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(target);
        yaml.set(key, value);
        yaml.save(target);
        return this;
    }

    TestServer config(String key, Object value) throws Exception {
        return set("config.yml", key, value);
    }

    /** Starts the server and returns what the start printed. */
    List<String> start() throws Exception {
        int from = buffer.size();
        server = new StandInServer(folder.resolve("plugins").toFile(), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        for (String name : standIns) {
            server.loadStandIn(name);
        }
        server.loadPlugin(getClass().getClassLoader());
        server.start();
        console = new Console(server);
        return printedSince(from);
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = buffer.size();
        for (String line : lines) {
            console.execute(line);
        }
        return printedSince(from);
    }

    private List<String> printedSince(int from) {
        byte[] all = buffer.toByteArray();
        return List.of(new String(Arrays.copyOfRange(all, from, all.length), StandardCharsets.UTF_8).split("\\R"));
    }

    /** Stops the server and returns what the stop printed. */
    List<String> stop() {
        return server.isRunning() ? run("stop") : List.of();
    }

    @Override
    public void close() {
        if (server != null) {
            stop();
        }
    }

    static void assertPrinted(List<String> output, String text) {
        assertTrue(output.stream().anyMatch(line -> line.contains(text)), () -> "expected \"" + text + "\" in:\n" + String.join("\n", output));
    }

    static void assertNotPrinted(List<String> output, String text) {
        assertTrue(output.stream().noneMatch(line -> line.contains(text)), () -> "did not expect \"" + text + "\" in:\n" + String.join("\n", output));
    }
}
