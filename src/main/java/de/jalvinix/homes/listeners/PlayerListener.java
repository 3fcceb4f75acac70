package de.jalvinix.homes.listeners;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.models.Home;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Loads a player's homes on join, drops everything kept for them on quit, and respawns them at
 * their default home when homes.respawn-at-default-home is on.
 */
public class PlayerListener implements Listener {

    private final HorizonsHomes plugin;

    public PlayerListener(HorizonsHomes plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getHomeManager().preloadHomes(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getHomeManager().cleanupPlayer(uuid);
        plugin.getTeleportManager().cleanupPlayer(uuid);
        plugin.getHomeGUI().cleanupPlayer(uuid);
    }

    /**
     * The respawn location is kept when the default home is missing or its world is not loaded.
     */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        if (!plugin.getConfigManager().isRespawnAtHome()) {
            return;
        }

        Home home = plugin.getHomeManager().getDefaultHome(event.getPlayer().getUniqueId());
        Location location = home != null ? home.getLocation() : null;
        if (location != null) {
            event.setRespawnLocation(location);
        }
    }
}
