/*
 * Builds, holds and hands out the economy providers enabled under the economies section of the
 * plugin configuration. loadProviders creates each enabled provider, keeps those reporting
 * available (Vault only needs its plugin present), fills a fresh map and then swaps it into the
 * volatile field, so lookups during a reload see either the old or the new map whole. getProvider
 * and getDefaultProvider resolve ids against that map, falling back from the requested id to the
 * configured default, then to any loaded provider, then to a shared no-op provider.
 */
package de.jalvinix.homes.economy;

import de.jalvinix.homes.HorizonsHomes;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class EconomyManager {

    private final HorizonsHomes plugin;
    /**
     * Keys are the ids as registered: vault, playerpoints, item, coinsengine:<currency>, xp-levels
     * or xp-points.
     */
    private volatile Map<String, EconomyProvider> providers = new ConcurrentHashMap<>();
    private volatile String defaultProviderId = "vault";

    private static final EconomyProvider NOOP_PROVIDER = new NoOpEconomyProvider();

    public EconomyManager(HorizonsHomes plugin) {
        this.plugin = plugin;
        loadProviders();
    }

    private void loadProviders() {
        Map<String, EconomyProvider> newProviders = new ConcurrentHashMap<>();
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection section = config.getConfigurationSection("economies");

        // Vault is on when the economies section is missing or has no vault.enabled key.
        if (section == null || section.getBoolean("vault.enabled", true)) {
            if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
                newProviders.put("vault", new VaultEconomyProvider());
            }
        }

        if (section != null) {
            // Only read when the section exists; otherwise the value from the previous load stays,
            // vault on the first. It must equal a map key, e.g. coinsengine:coins for a currency
            // named coins.
            defaultProviderId = section.getString("default", "vault");

            if (section.getBoolean("playerpoints.enabled", false)) {
                PlayerPointsProvider pp = new PlayerPointsProvider();
                if (pp.isAvailable()) newProviders.put("playerpoints", pp);
            }

            if (section.getBoolean("coinsengine.enabled", false)) {
                String currency = section.getString("coinsengine.currency", "coins");
                CoinsEngineProvider ce = new CoinsEngineProvider(currency);
                if (ce.isAvailable()) newProviders.put(ce.getId(), ce);
            }

            if (section.getBoolean("xp.enabled", false)) {
                String mode = section.getString("xp.mode", "levels");
                // Any mode other than levels, in any letter case, selects experience points.
                XPEconomyProvider xp = new XPEconomyProvider(mode.equalsIgnoreCase("levels"));
                if (xp.isAvailable()) newProviders.put(xp.getId(), xp);
            }

            if (section.getBoolean("item-currency.enabled", false)) {
                String material = section.getString("item-currency.material", "GOLD_INGOT");
                String customItem = section.getString("item-currency.custom-item", "");
                String displayName = section.getString("item-currency.display-name", "Gold");
                ItemCurrencyProvider icp = new ItemCurrencyProvider(material, customItem, displayName);
                if (icp.isAvailable()) newProviders.put("item", icp);
            }
        }

        providers = newProviders;

        if (newProviders.isEmpty()) {
            plugin.getLogger().warning("No economy providers available! Vault is required as fallback.");
        } else {
            plugin.getLogger().info("Loaded " + newProviders.size() + " economy provider(s): " +
                    newProviders.keySet().stream().collect(Collectors.joining(", ")));
        }
    }

    public EconomyProvider getProvider(String id) {
        if (id == null || id.isEmpty()) {
            return getDefaultProvider();
        }

        EconomyProvider provider = providers.get(id);
        return provider != null ? provider : getDefaultProvider();
    }

    public EconomyProvider getDefaultProvider() {
        EconomyProvider def = providers.get(defaultProviderId);
        if (def != null) return def;

        // ConcurrentHashMap has no defined iteration order, so which provider is picked here is
        // not fixed.
        EconomyProvider first = providers.values().stream().findFirst().orElse(null);
        return first != null ? first : NOOP_PROVIDER;
    }

    public Map<String, EconomyProvider> getAvailableProviders() {
        // A read-only copy: callers cannot change the registry, and a later reload does not alter
        // the returned map.
        return Collections.unmodifiableMap(new ConcurrentHashMap<>(providers));
    }

    public boolean hasMultipleProviders() {
        return providers.size() > 1;
    }

    public void reload() {
        loadProviders();
    }
}
