/*
 * Wraps the Vault Economy service, resolved on first use rather than at construction, and forwards
 * balance, withdraw, deposit and format calls to it. Each operation calls isAvailable first, so
 * without a registered economy they give 0, false or a locally formatted number.
 */
package de.jalvinix.homes.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultEconomyProvider implements EconomyProvider {

    private Economy economy;
    private boolean initialized;

    // Resolves the Vault economy lazily, only once
    private void init() {
        if (initialized) return;
        // Set before the lookup, so this instance never searches for a missing economy again; a
        // reload creates a new instance and retries.
        initialized = true;

        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) economy = rsp.getProvider();
        }
    }

    @Override
    public String getId() { return "vault"; }

    @Override
    public String getDisplayName() { return "Vault"; }

    @Override
    public boolean isAvailable() {
        init();
        return economy != null;
    }

    @Override
    public double getBalance(Player player) {
        return isAvailable() ? economy.getBalance(player) : 0;
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        // Negative amounts fail before Vault is asked.
        return amount >= 0 && isAvailable() && economy.has(player, amount);
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        return isAvailable() && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    @Override
    public boolean deposit(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        return isAvailable() && economy.depositPlayer(player, amount).transactionSuccess();
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        if (amount <= 0) return amount == 0;
        return isAvailable() && economy.depositPlayer(player, amount).transactionSuccess();
    }

    @Override
    public String format(double amount) {
        if (!isAvailable()) {
            // Without Vault, whole amounts print with no decimals and others with two, e.g. 5.0
            // gives 5 and 5.5 gives 5.50.
            return amount == (long) amount
                    ? String.format("%,d", (long) amount)
                    : String.format("%,.2f", amount);
        }
        return economy.format(amount);
    }
}
