package de.jalvinix.homes.hooks;

import de.jalvinix.homes.HorizonsHomes;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * %horizonshomes_count%, %horizonshomes_max% and %horizonshomes_remaining%, the same values as the
 * GUI's {count}, {max} and {remaining}. Other names, and requests with no player, give null, which
 * PlaceholderAPI leaves as written.
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final HorizonsHomes plugin;

    public PlaceholderAPIHook(HorizonsHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "horizonshomes";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Kept registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        if (player == null) {
            return null;
        }
        int count = plugin.getHomeManager().getHomeCount(player.getUniqueId());
        int max = plugin.getConfigManager().getMaxHomes(player);
        boolean unlimited = max == Integer.MAX_VALUE;

        switch (params.toLowerCase()) {
            case "count":
                return String.valueOf(count);
            case "max":
                return unlimited ? "\u221E" : String.valueOf(max);
            case "remaining":
                return unlimited ? "\u221E" : String.valueOf(max - count);
            default:
                return null;
        }
    }
}
