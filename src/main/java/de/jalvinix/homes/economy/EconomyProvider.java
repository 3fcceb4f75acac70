/*
 * Common contract for a currency: identification, availability, balance queries, withdrawing,
 * depositing (also to an offline player) and formatting amounts for display.
 */
package de.jalvinix.homes.economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public interface EconomyProvider {

    String getId();

    String getDisplayName();

    boolean isAvailable();

    double getBalance(Player player);

    boolean hasBalance(Player player, double amount);

    boolean withdraw(Player player, double amount);

    boolean deposit(Player player, double amount);

    boolean deposit(OfflinePlayer player, double amount);

    String format(double amount);
}
