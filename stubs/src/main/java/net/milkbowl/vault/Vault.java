/* Stand-in for Vault and its economy API (not served by any registry here): only the members that
 * HorizonsHomes and the stand-in server call, with the published signatures; own bodies. */
package net.milkbowl.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named Vault: registers a plain in-memory economy with the services manager. */
public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }

    /** Balances by player UUID, starting at 0; a withdrawal over the balance fails. */
    public static class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || !has(player, amount)) {
                return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
            }
            return change(player, -amount);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) {
                return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Cannot deposit negative funds");
            }
            return change(player, amount);
        }

        private EconomyResponse change(OfflinePlayer player, double amount) {
            double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(Math.abs(amount), balance, ResponseType.SUCCESS, null);
        }

        @Override
        public String format(double amount) {
            return String.format(java.util.Locale.ROOT, "$%,.2f", amount);
        }
    }
}
