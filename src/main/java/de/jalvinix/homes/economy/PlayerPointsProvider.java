/*
 * Bridges to the PlayerPoints plugin through reflection, calling look, give and take on the API
 * object returned by the plugin's getAPI method. The constructor caches those methods and the API
 * object and sets available only when all are found. Points are whole numbers keyed by player
 * UUID, so costs round up, payouts round down and offline players can be paid too.
 */
package de.jalvinix.homes.economy;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayerPointsProvider implements EconomyProvider {

    private boolean available;
    private Object apiInstance;
    private Method giveMeth;
    private Method takeMeth;
    private Method lookMeth;

    public PlayerPointsProvider() {
        try {
            Object plugin = Bukkit.getPluginManager().getPlugin("PlayerPoints");
            if (plugin == null) return;

            Method getApi = plugin.getClass().getMethod("getAPI");
            // The API object comes from the loaded plugin instance, and the lookups below use its
            // runtime class.
            apiInstance = getApi.invoke(plugin);
            if (apiInstance == null) return;

            Class<?> apiClass = apiInstance.getClass();
            lookMeth = apiClass.getMethod("look", UUID.class);
            giveMeth = apiClass.getMethod("give", UUID.class, int.class);
            takeMeth = apiClass.getMethod("take", UUID.class, int.class);

            available = true;
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.WARNING, "PlayerPoints integration failed", e);
        }
    }

    @Override
    public String getId() { return "playerpoints"; }

    @Override
    public String getDisplayName() { return "Points"; }

    @Override
    public boolean isAvailable() { return available; }

    @Override
    public double getBalance(Player player) {
        try {
            // The reflective result is cast to Integer; any failure, including an unavailable
            // provider, reads as 0.
            return (Integer) lookMeth.invoke(apiInstance, player.getUniqueId());
        } catch (Exception e) { return 0; }
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        return getBalance(player) >= Math.ceil(amount);
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        int rounded = (int) Math.ceil(amount);
        if (rounded <= 0) return false;
        try {
            // The API's own boolean result decides success, e.g. a withdrawal of 2.1 asks take for
            // 3 points.
            return (Boolean) takeMeth.invoke(apiInstance, player.getUniqueId(), rounded);
        } catch (Exception e) { return false; }
    }

    @Override
    public boolean deposit(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        int rounded = (int) Math.floor(amount);
        if (rounded <= 0) return false;
        try {
            return (Boolean) giveMeth.invoke(apiInstance, player.getUniqueId(), rounded);
        } catch (Exception e) { return false; }
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        if (amount <= 0) return amount == 0;
        int rounded = (int) Math.floor(amount);
        if (rounded <= 0) return false;
        try {
            // Works without the player online because only the UUID is passed.
            return (Boolean) giveMeth.invoke(apiInstance, player.getUniqueId(), rounded);
        } catch (Exception e) { return false; }
    }

    @Override
    public String format(double amount) {
        return String.format("%,d Points", (int) Math.ceil(amount));
    }
}
