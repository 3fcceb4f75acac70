/*
 * Checks that homes survive a restart in both storage back ends. It also covers a home whose world
 * is not loaded, and the lowest height /sethome accepts. storeAndLoad sets, moves and deletes
 * homes and then checks the admin list after a restart. The MySQL test also reads the rows
 * directly with JDBC. The missing-world test writes a row straight into the SQLite file between a
 * stop and a start.
 */
package de.jalvinix.homes;

import static de.jalvinix.homes.TestServer.assertNotPrinted;
import static de.jalvinix.homes.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class StorageTest {

    /** The MariaDB that .ci/run sets up on this machine. */
    private static final String MYSQL_URL = "jdbc:mysql://localhost:3306/horizonshomes_test";

    /**
     * Each test keeps its database and config in a fresh directory.
     */
    @TempDir
    Path folder;

    /**
     * Made, moved and deleted homes, then a restart: the homes come back in the order they were
     * made, where they were last put.
     */
    private void storeAndLoad(TestServer server) throws Exception {
        assertPrinted(server.start(), "has been enabled!");
        // Setting base a second time moves it to world_nether and keeps one home of that name.
        // mine is deleted, which leaves base and farm.
        server.run("join player1", "player1 /sethome base", "move player1 world 100 70 -20", "player1 /sethome farm",
                "player1 /sethome mine", "move player1 world_nether 5.4 80 5.6", "player1 /sethome base", "player1 /delhome mine");
        server.stop();

        server.start();
        List<String> out = server.run("console /homeadmin list player1");
        // base is still listed first although it was moved last, so moving a home keeps its place.
        // 5.4 and 5.6 are listed as 5 and 6, so positions are rounded to the nearest block.
        assertEquals(List.of("[console] Homes von player1 (2):", "[console] - base (world_nether: 5, 80, 6)",
                "[console] - farm (world: 100, 70, -20)"), out.subList(0, 3));
    }

    @Test
    void sqliteKeepsHomesAcrossRestarts() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            storeAndLoad(server);
        }
    }

    @Test
    void mysqlKeepsHomesAcrossRestartsInThePrefixedTable() throws Exception {
        // The nanoTime-based prefix gives each run its own table, so leftover tables from earlier
        // runs cannot clash.
        String prefix = "t" + Long.toHexString(System.nanoTime()) + "_";
        try (TestServer server = new TestServer(folder)) {
            // The settings point the plugin at the same database and account that MYSQL_URL and
            // the JDBC connection below use.
            server.config("database.type", "mysql").config("database.mysql.database", "horizonshomes_test")
                    .config("database.mysql.username", "horizonshomes").config("database.mysql.password", "horizonshomes")
                    .config("database.table-prefix", prefix);
            storeAndLoad(server);
        }
        try (Connection connection = DriverManager.getConnection(MYSQL_URL, "horizonshomes", "horizonshomes");
                Statement statement = connection.createStatement()) {
            List<String> names = new ArrayList<>();
            // Rows are read by id, so the names come out in the order the rows were inserted.
            try (ResultSet result = statement.executeQuery("SELECT name FROM " + prefix + "homes ORDER BY id")) {
                while (result.next()) {
                    names.add(result.getString(1));
                }
            }
            // The table is dropped before the assertion, so a wrong result still leaves no table
            // behind.
            statement.executeUpdate("DROP TABLE " + prefix + "homes");
            assertEquals(List.of("base", "farm"), names);
        }
    }

    /**
     * A home in a world that is not loaded cannot be reached and is shown unsafe; /sethome refuses
     * a place less than 5 blocks above the world's minimum height.
     */
    @Test
    void homeInAMissingWorldAndUnsafePlaces() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.config("teleport.warmup-seconds", 0);
            // One start and stop creates homes.db and its hh_homes table, so the insert below has
            // a table to write into.
            server.start();
            server.stop();
            UUID uuid = StandInServer.offlineUuid("player1");
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + server.dataFile("homes.db"));
                    PreparedStatement insert = connection.prepareStatement("INSERT INTO hh_homes (uuid, player_name, name, world, "
                            + "x, y, z, yaw, pitch, created_at) VALUES (?, 'player1', 'lost', 'nowhere', 1, 70, 1, 0, 0, 0)")) {
                insert.setString(1, uuid.toString());
                insert.executeUpdate();
            }

            server.start();
            // /home lost must fail because world nowhere is not loaded. The info view of that home
            // shows it as unsafe. deep at y −59.5 is refused and low at y −59 is accepted, so −59
            // is the lowest height allowed here.
            List<String> out = server.run("join player1", "player1 /home lost", "player1 /homes", "click player1 10 SHIFT_RIGHT",
                    "inv player1", "close player1", "move player1 world 0 -59.5 0", "player1 /sethome deep",
                    "move player1 world 0 -59 0", "player1 /sethome low", "player1 /home low");
            assertPrinted(out, "[player1] [HorizonsHomes] Die Welt nowhere wurde nicht gefunden!");
            // No teleport to the stored coordinates may happen for the missing world.
            assertNotPrinted(out, "[player1 teleport] world 1.0 70.0 1.0");
            assertPrinted(out, "[player1 inv] 15: RED_DYE \"Unsicher\"");
            assertPrinted(out, "[player1] [HorizonsHomes] Dieser Ort ist nicht sicher!");
            assertPrinted(out, "[player1] [HorizonsHomes] Home low wurde gesetzt!");
            assertNotPrinted(out, "Home deep wurde gesetzt");
            assertPrinted(out, "[player1 teleport] world 0.0 -59.0 0.0");
        }
    }
}
