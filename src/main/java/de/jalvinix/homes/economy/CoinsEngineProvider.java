/*
 * Adapts one named CoinsEngine currency to EconomyProvider through reflection, so this class needs
 * no compile-time CoinsEngine classes. The constructor resolves the API class, the currency object
 * and the getBalance, addBalance, removeBalance and format methods, and sets available only once
 * every lookup succeeds; EconomyManager registers the provider only in that case. Balance
 * operations then invoke the cached Method objects statically with the player and the cached
 * currency object, and any reflective failure becomes 0, false or a plain fallback text.
 */
package de.jalvinix.homes.economy;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CoinsEngineProvider implements EconomyProvider {

    private boolean available;
    private final String currencyName;
    private Method getCurrencyMeth;
    private Method getBalanceMeth;
    private Method addMeth;
    private Method removeMeth;
    private Method formatMeth;
    private Object currencyObj;

    public CoinsEngineProvider(String currencyName) {
        this.currencyName = currencyName;

        try {
            if (Bukkit.getPluginManager().getPlugin("CoinsEngine") == null) return;

            Class<?> apiClass = Class.forName("su.nightexpress.coinsengine.api.CoinsEngineAPI");

            getCurrencyMeth = apiClass.getMethod("getCurrency", String.class);
            // Static call with the configured name; a null result means no such currency and
            // leaves the provider unavailable without logging.
            currencyObj = getCurrencyMeth.invoke(null, currencyName);
            if (currencyObj == null) return;

            Class<?> currencyType = currencyObj.getClass();
            try {
                // getMethod needs exact parameter types, so the runtime class is tried first;
                // whichever type matches is kept in currencyType for the addBalance and
                // removeBalance lookups.
                getBalanceMeth = apiClass.getMethod("getBalance", Player.class, currencyType);
            } catch (NoSuchMethodException e) {
                // The API may declare the currency parameter as one of the implemented interfaces
                for (Class<?> iface : currencyObj.getClass().getInterfaces()) {
                    try {
                        getBalanceMeth = apiClass.getMethod("getBalance", Player.class, iface);
                        currencyType = iface;
                        break;
                    } catch (NoSuchMethodException ignored) {}
                }
                if (getBalanceMeth == null) return;
            }

            addMeth = apiClass.getMethod("addBalance", Player.class, currencyType, double.class);
            removeMeth = apiClass.getMethod("removeBalance", Player.class, currencyType, double.class);
            formatMeth = currencyObj.getClass().getMethod("format", double.class);

            available = true;
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.WARNING, "CoinsEngine currency '" + currencyName + "' not available", e);
        }
    }

    @Override
    public String getId() { return "coinsengine:" + currencyName; }

    @Override
    public String getDisplayName() { return currencyName; }

    @Override
    public boolean isAvailable() { return available; }

    @Override
    public double getBalance(Player player) {
        try {
            // Any exception, including the null method handle when the provider never became
            // available, makes the balance read as 0.
            return ((Number) getBalanceMeth.invoke(null, player, currencyObj)).doubleValue();
        } catch (Exception e) { return 0; }
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        if (amount < 0) return false;
        return getBalance(player) >= amount;
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        // Zero counts as a successful no-op and negative amounts fail; the same guard opens both
        // deposit methods.
        if (amount <= 0) return amount == 0;
        // The balance is checked first, so removeBalance is only called when the player holds at
        // least the amount.
        if (!hasBalance(player, amount)) return false;
        try {
            removeMeth.invoke(null, player, currencyObj, amount);
            return true;
        } catch (Exception e) { return false; }
    }

    @Override
    public boolean deposit(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        try {
            addMeth.invoke(null, player, currencyObj, amount);
            return true;
        } catch (Exception e) { return false; }
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        if (amount <= 0) return amount == 0;
        // Only online players can be paid, because the reflective calls take a Player; an offline
        // player gets false.
        if (player.isOnline() && player.getPlayer() != null) {
            return deposit(player.getPlayer(), amount);
        }
        return false;
    }

    @Override
    public String format(double amount) {
        try {
            return (String) formatMeth.invoke(currencyObj, amount);
        } catch (Exception e) {
            // Used when formatting fails, e.g. 1234.5 with currency coins gives 1,234.50 coins in
            // an English locale.
            return String.format("%,.2f %s", amount, currencyName);
        }
    }
}
