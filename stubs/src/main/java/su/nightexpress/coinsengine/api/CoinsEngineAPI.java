/* Stand-in for CoinsEngine's static API (not served by any registry here). */
package su.nightexpress.coinsengine.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import su.nightexpress.coinsengine.api.currency.Currency;

public final class CoinsEngineAPI {
    /**
     * Filled only by register and held in memory, whereas the real plug-in loads its currencies
     * from configuration files.
     */
    private static final Map<String, Currency> CURRENCIES = new ConcurrentHashMap<>();

    private CoinsEngineAPI() {
    }

    public static void register(Currency currency) {
        CURRENCIES.put(currency.getId(), currency);
    }

    public static Currency getCurrency(String id) {
        return CURRENCIES.get(id);
    }

    public static double getBalance(Player player, Currency currency) {
        return currency.balances().getOrDefault(player.getUniqueId(), 0.0);
    }

    public static void addBalance(Player player, Currency currency, double amount) {
        currency.balances().merge(player.getUniqueId(), amount, Double::sum);
    }

    /** Never below zero. */
    public static void removeBalance(Player player, Currency currency, double amount) {
        currency.balances().put(player.getUniqueId(), Math.max(0, getBalance(player, currency) - amount));
    }
}
