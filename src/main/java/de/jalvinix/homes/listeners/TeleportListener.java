package de.jalvinix.homes.listeners;

import de.jalvinix.homes.HorizonsHomes;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Cancels a player's teleport warmup when they take damage. Moving is checked by the warmup timer
 * itself.
 */
public class TeleportListener implements Listener {

    private final HorizonsHomes plugin;

    public TeleportListener(HorizonsHomes plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player) {
            plugin.getTeleportManager().cancelTeleportOnDamage(player);
        }
    }
}
