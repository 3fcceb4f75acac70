package de.jalvinix.homes.economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Handed out when no provider loaded: nothing is available and no positive amount can be paid, so
 * a cost is refused rather than passing free. An amount of 0 succeeds, as with the other
 * providers.
 */
public class NoOpEconomyProvider implements EconomyProvider {

    @Override
    public String getId() { return "none"; }

    @Override
    public String getDisplayName() { return "None"; }

    @Override
    public boolean isAvailable() { return false; }

    @Override
    public double getBalance(Player player) { return 0; }

    @Override
    public boolean hasBalance(Player player, double amount) { return amount == 0; }

    @Override
    public boolean withdraw(Player player, double amount) { return amount == 0; }

    @Override
    public boolean deposit(Player player, double amount) { return amount == 0; }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) { return amount == 0; }

    @Override
    public String format(double amount) {
        return String.format("%,.2f", amount);
    }
}
