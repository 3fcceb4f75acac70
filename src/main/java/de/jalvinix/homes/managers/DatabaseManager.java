/*
 * Keeps homes through a single JDBC connection that the constructor opens and that stays open
 * until close. saveHome inserts or updates a home depending on its id, deleteHome removes a row by
 * id, and getHomes turns a player's rows back into Home objects. Creation times are stored as
 * epoch milliseconds, converted through the system time zone in both directions. The four methods
 * are synchronized on the manager, so callers on different threads take turns on the connection.
 * Errors after construction are logged and reported as false or as the returned list instead of
 * being thrown.
 */
package de.jalvinix.homes.managers;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.models.Home;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;

/**
 * Stores homes in one table, named database.table-prefix + "homes": in SQLite (homes.db in the
 * data folder) by default, in MySQL when database.type is mysql. The JDBC drivers come from the
 * server's class path.
 */
public class DatabaseManager {

    private final HorizonsHomes plugin;
    /**
     * Prefix plus "homes", e.g. prefix "hh_" gives hh_homes; the name is spliced into each SQL
     * string rather than bound as a parameter.
     */
    private final String table;
    /**
     * Shared by every statement; after close no other method can use it.
     */
    private final Connection connection;

    /**
     * Connects and creates the table when it is missing. A failure stops the plugin from enabling,
     * since no home could be stored.
     */
    public DatabaseManager(HorizonsHomes plugin) {
        this.plugin = plugin;
        ConfigManager config = plugin.getConfigManager();
        this.table = config.getTablePrefix() + "homes";

        try {
            if (config.isDatabaseMySQL()) {
                connection = DriverManager.getConnection("jdbc:mysql://" + config.getDatabaseHost() + ":"
                        + config.getDatabasePort() + "/" + config.getDatabaseName(),
                        config.getDatabaseUser(), config.getDatabasePassword());
            } else {
                // The SQLite file is created inside the data folder, so the folder has to exist
                // first.
                plugin.getDataFolder().mkdirs();
                connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "homes.db"));
            }

            try (Statement statement = connection.createStatement()) {
                // Only the id column differs between the two dialects; IF NOT EXISTS leaves an
                // existing table as it is, columns included.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " ("
                        + (config.isDatabaseMySQL() ? "id INT AUTO_INCREMENT PRIMARY KEY, " : "id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        + "uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16) NOT NULL, name VARCHAR(64) NOT NULL, "
                        + "world VARCHAR(64) NOT NULL, x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL, "
                        + "yaw FLOAT NOT NULL, pitch FLOAT NOT NULL, icon VARCHAR(64), icon_string VARCHAR(255), "
                        + "created_at BIGINT NOT NULL)");
            }
        } catch (SQLException e) {
            // The message names the backend that failed and keeps the driver's exception as the
            // cause.
            throw new IllegalStateException("Could not open the " + (config.isDatabaseMySQL() ? "MySQL" : "SQLite")
                    + " database: " + e.getMessage(), e);
        }
    }

    /**
     * Inserts a home that has no id yet and gives it the new id, or updates the name, place and
     * icon of a stored one.
     */
    public synchronized boolean saveHome(Home home) {
        // Any id of 0 or below counts as unsaved, which matches the 0 a new Home starts with.
        boolean insert = home.getId() <= 0;
        // Both statements share the first nine parameters, so one set of calls fills them. The
        // insert then adds owner, owner name and creation time at 10 to 12, while the update puts
        // the id at 10 and never changes owner or creation time.
        String sql = insert
                ? "INSERT INTO " + table + " (name, world, x, y, z, yaw, pitch, icon, icon_string, uuid, player_name, created_at) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                : "UPDATE " + table + " SET name = ?, world = ?, x = ?, y = ?, z = ?, yaw = ?, pitch = ?, icon = ?, "
                        + "icon_string = ? WHERE id = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            statement.setString(1, home.getName());
            statement.setString(2, home.getWorldName());
            statement.setDouble(3, home.getX());
            statement.setDouble(4, home.getY());
            statement.setDouble(5, home.getZ());
            statement.setFloat(6, home.getYaw());
            statement.setFloat(7, home.getPitch());
            // The icon is stored by its enum name; getHomes reads it back with
            // Material.matchMaterial.
            statement.setString(8, home.getIcon() != null ? home.getIcon().name() : null);
            statement.setString(9, home.getIconString());
            if (!insert) {
                statement.setInt(10, home.getId());
                // Gives false when no row has that id.
                return statement.executeUpdate() > 0;
            }

            statement.setString(10, home.getOwner().toString());
            statement.setString(11, home.getOwnerName());
            // The LocalDateTime is read in the system default zone to get epoch milliseconds;
            // getHomes uses the same zone to turn them back.
            statement.setLong(12, home.getCreatedAt().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                if (keys.next()) {
                    // Writing the generated key back makes the next saveHome of this object an
                    // update rather than a second insert.
                    home.setId(keys.getInt(1));
                }
            }
            return true;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save home " + home.getName(), e);
            // Callers only get false; the exception itself goes to the log.
            return false;
        }
    }

    public synchronized boolean deleteHome(int id) {
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM " + table + " WHERE id = ?")) {
            statement.setInt(1, id);
            // True when a row was removed; an id that no longer exists gives false.
            return statement.executeUpdate() > 0;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not delete home #" + id, e);
            return false;
        }
    }

    /**
     * The player's homes in the order they were made; empty when the query fails.
     */
    public synchronized List<Home> getHomes(UUID uuid) {
        List<Home> homes = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + table + " WHERE uuid = ? ORDER BY id")) {
            // Owners are matched by the UUID's string form, the same form saveHome writes.
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    String icon = result.getString("icon");
                    // An icon name that matchMaterial does not know comes back as a null icon.
                    homes.add(new Home(result.getInt("id"), uuid, result.getString("player_name"), result.getString("name"),
                            result.getString("world"), result.getDouble("x"), result.getDouble("y"), result.getDouble("z"),
                            result.getFloat("yaw"), result.getFloat("pitch"), icon != null ? Material.matchMaterial(icon) : null,
                            result.getString("icon_string"),
                            LocalDateTime.ofInstant(Instant.ofEpochMilli(result.getLong("created_at")), ZoneId.systemDefault())));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not load the homes of " + uuid, e);
        }
        return homes;
    }

    public synchronized void close() {
        try {
            // Statements attempted after this fail with SQLException and are logged by their
            // method.
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the database connection", e);
        }
    }
}
