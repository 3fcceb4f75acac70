/*
 * Keeps a per-player list of homes in front of the database, resolves a name to a home using the
 * configured default name and case rule, and enforces the configured home limit when a new name is
 * set. Writers take the player's lock, find the home through getHome and getHomes, change the
 * cached Home object, save it, and then drop the cache entry so the next getHomes reloads from the
 * database. Readers take no lock and get a new copy of the list, but the Home objects inside it
 * are still the cached ones.
 */
package de.jalvinix.homes.managers;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.models.Home;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Caches each player's homes as loaded from the database and holds one lock per player around the
 * read-check-write steps of set, delete, rename and icon changes. Every write drops the player's
 * cache entry, or a failed rename puts the old name back, so the next read matches the database.
 */
public class HomeManager {

    private final HorizonsHomes plugin;
    private final DatabaseManager database;
    private final ConfigManager config;
    /**
     * Keyed by player UUID. A missing entry means the homes were never loaded or were invalidated,
     * and getHomes fills it on demand.
     */
    private final Map<UUID, List<Home>> homeCache = new ConcurrentHashMap<>();

    /**
     * Holds one lock for each player touched by a write until cleanupPlayer removes it.
     */
    private final ConcurrentHashMap<UUID, ReentrantLock> playerLocks = new ConcurrentHashMap<>();

    public HomeManager(HorizonsHomes plugin) {
        this.plugin = plugin;
        // These are read once here, so the plugin's database and config managers must already
        // exist when this class is built.
        this.database = plugin.getDatabaseManager();
        this.config = plugin.getConfigManager();
    }


    /**
     * computeIfAbsent is atomic, so concurrent callers for one UUID always get the same lock.
     */
    private ReentrantLock getPlayerLock(UUID uuid) {
        return playerLocks.computeIfAbsent(uuid, k -> new ReentrantLock());
    }

    /**
     * Overwrites an existing home of that name in place, or creates a new one within the limit.
     * Returns false when the limit is reached or the save fails.
     */
    public boolean setHome(Player player, String homeName, Location location) {
        UUID uuid = player.getUniqueId();

        ReentrantLock lock = getPlayerLock(uuid);
        lock.lock();
        try {
            // A null or empty name means the configured default name, the same rule getHome
            // applies.
            String name = (homeName == null || homeName.isEmpty()) ?
                    config.getDefaultHomeName() : homeName;

            // An existing name is moved rather than counted, so replacing a home works even when
            // the player is at the limit.
            Home existingHome = getHome(uuid, name);
            if (existingHome != null) {
                existingHome.setLocation(location);

                boolean saved = database.saveHome(existingHome);

                // Dropped even when the save failed, so the unsaved location is not kept.
                invalidateCache(uuid);
                return saved;
            }

            int currentCount = getHomeCount(uuid);
            int maxHomes = config.getMaxHomes(player);

            // Integer.MAX_VALUE means no limit. Example: with a limit of 3 and 3 homes, a fourth
            // name is refused, while reusing one of the three names already took the branch above.
            if (currentCount >= maxHomes && maxHomes != Integer.MAX_VALUE) {
                return false;
            }

            Home newHome = new Home(uuid, player.getName(), name, location);

            boolean saved = database.saveHome(newHome);

            // On failure the cache is left alone, since no cached object was changed.
            if (saved) {
                invalidateCache(uuid);
            }

            return saved;
        } finally {
            lock.unlock();
        }
    }

    public boolean deleteHome(UUID uuid, String homeName) {
        ReentrantLock lock = getPlayerLock(uuid);
        lock.lock();
        try {
            Home home = getHome(uuid, homeName);
            if (home == null) {
                return false;
            }

            boolean deleted = database.deleteHome(home.getId());

            if (deleted) {
                invalidateCache(uuid);
            }

            return deleted;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the first cached home whose name matches, either exactly or ignoring case as
     * configured, or null when none does.
     */
    public Home getHome(UUID uuid, String homeName) {
        String name = (homeName == null || homeName.isEmpty()) ?
                config.getDefaultHomeName() : homeName;

        List<Home> homes = getHomes(uuid);

        for (Home home : homes) {
            if (config.isHomeNameCaseSensitive()) {
                if (home.getName().equals(name)) {
                    return home;
                }
            } else {
                if (home.getName().equalsIgnoreCase(name)) {
                    return home;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new list on each call, so callers may change it freely. The Home objects inside
     * are shared with the cache.
     */
    public List<Home> getHomes(UUID uuid) {
        List<Home> cached = homeCache.get(uuid);
        if (cached != null) {
            return new ArrayList<>(cached);
        }

        // computeIfAbsent holds the entry while loading, so an invalidateCache meanwhile waits and
        // then drops the loaded list instead of leaving it stale.
        List<Home> homes = homeCache.computeIfAbsent(uuid, database::getHomes);
        return new ArrayList<>(homes);
    }

    public int getHomeCount(UUID uuid) {
        return getHomes(uuid).size();
    }

    public boolean homeExists(UUID uuid, String homeName) {
        return getHome(uuid, homeName) != null;
    }

    public List<String> getHomeNames(UUID uuid) {
        List<Home> homes = getHomes(uuid);
        List<String> names = new ArrayList<>();

        for (Home home : homes) {
            names.add(home.getName());
        }

        return names;
    }

    public Home getDefaultHome(UUID uuid) {
        return getHome(uuid, config.getDefaultHomeName());
    }

    /**
     * Uses the same limit rule as setHome, but without the exception for reusing an existing name.
     */
    public boolean canSetMoreHomes(Player player) {
        int currentCount = getHomeCount(player.getUniqueId());
        int maxHomes = config.getMaxHomes(player);

        return maxHomes == Integer.MAX_VALUE || currentCount < maxHomes;
    }

    public boolean updateHomeIcon(UUID uuid, String homeName, Material icon) {
        return updateHomeIcon(uuid, homeName, icon, icon.name());
    }

    public boolean updateHomeIcon(UUID uuid, String homeName, Material icon, String iconString) {
        ReentrantLock lock = getPlayerLock(uuid);
        lock.lock();
        try {
            Home home = getHome(uuid, homeName);
            if (home == null) {
                return false;
            }

            home.setIcon(icon, iconString);

            boolean saved = database.saveHome(home);

            // The cache entry is dropped whether or not the save worked, so a failed save does not
            // leave the new icon in the cache.
            invalidateCache(uuid);

            return saved;
        } finally {
            lock.unlock();
        }
    }

    public boolean renameHome(UUID uuid, String oldName, String newName) {
        ReentrantLock lock = getPlayerLock(uuid);
        lock.lock();
        try {
            Home home = getHome(uuid, oldName);
            if (home == null) {
                return false;
            }

            // Uses the same case rule as lookups.
            if (homeExists(uuid, newName)) {
                return false;
            }

            String previousName = home.getName();
            home.setName(newName);

            boolean saved = database.saveHome(home);

            if (saved) {
                invalidateCache(uuid);
            } else {
                // The home is the cached object, so its name is set back to keep the cache in step
                // with the database.
                home.setName(previousName);
            }

            return saved;
        } finally {
            lock.unlock();
        }
    }

    public void invalidateCache(UUID uuid) {
        homeCache.remove(uuid);
    }

    /**
     * Also drops the player's lock, so the next write creates a new one.
     */
    public void cleanupPlayer(UUID uuid) {
        homeCache.remove(uuid);
        playerLocks.remove(uuid);
    }

    public void clearCache() {
        homeCache.clear();
    }

    /**
     * Loads the list into the cache and discards the returned copy.
     */
    public void preloadHomes(UUID uuid) {
        getHomes(uuid);
    }

    /**
     * Deletes the homes one by one and counts only those the database reports as deleted. The
     * cache is dropped afterwards, even when some deletes failed.
     */
    public int deleteAllHomes(UUID uuid) {
        List<Home> homes = getHomes(uuid);
        int count = 0;

        for (Home home : homes) {
            if (database.deleteHome(home.getId())) {
                count++;
            }
        }

        invalidateCache(uuid);
        return count;
    }

    /**
     * Covers only players whose homes are currently cached, and returns them as a separate set.
     */
    public Set<UUID> getAllPlayersWithHomes() {
        return new HashSet<>(homeCache.keySet());
    }
}
