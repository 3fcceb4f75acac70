/*
 * Runs the four player home commands from one executor: onCommand rejects non-players and
 * dispatches on the registered command name, so aliases reach the same handler. Each handler
 * checks its own permission, then reads and changes homes through HomeManager, starts teleports
 * through TeleportManager, and opens HomeGUI or a chat list for browsing. Setting and deleting
 * homes write first and charge the economy cost afterwards. If the player cannot pay, the write is
 * rolled back, so a failed save never costs money and an unpaid change is undone.
 */
package de.jalvinix.homes.commands;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.economy.EconomyProvider;
import de.jalvinix.homes.managers.ConfigManager;
import de.jalvinix.homes.managers.HomeManager;
import de.jalvinix.homes.managers.TeleportManager;
import de.jalvinix.homes.models.Home;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Spieler-Befehle
 * /home [name] - Zu einem Home teleportieren
 * /sethome [name] - Ein Home setzen
 * /delhome <name> - Ein Home löschen
 * /homes - Alle Homes anzeigen
 */
public class HomeCommand implements CommandExecutor, TabCompleter {
    
    /**
     * References are copied from the plugin at construction, so the managers must exist before
     * this executor is created.
     */
    private final HorizonsHomes plugin;
    private final ConfigManager config;
    private final HomeManager homeManager;
    private final TeleportManager teleportManager;
    
    public HomeCommand(HorizonsHomes plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.homeManager = plugin.getHomeManager();
        this.teleportManager = plugin.getTeleportManager();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            config.sendMessage(sender, "general.players-only");
            return true;
        }
        
        // getName gives the declared command name rather than the typed alias, so the switch only
        // has to know these four names.
        String cmd = command.getName().toLowerCase();
        
        switch (cmd) {
            case "home":
                return handleHome(player, args);
            case "sethome":
                return handleSetHome(player, args);
            case "delhome":
                return handleDelHome(player, args);
            case "homes":
                return handleHomes(player, args);
            default:
                // Returning false lets Bukkit show the command's usage; this is reached only if
                // the executor is attached to some other command.
                return false;
        }
    }
    
    /**
     * /home [name] - Teleportiere zu einem Home
     */
    private boolean handleHome(Player player, String[] args) {
        if (!player.hasPermission("horizonshomes.home")) {
            config.sendMessage(player, "general.no-permission");
            return true;
        }
        
        // Standalone GUI
        if (args.length == 0 && config.isGuiEnabled() && config.isGuiDefaultView()) {
            // With no argument and the GUI set as default view, the list opens straight away and
            // the default home is never looked up.
            plugin.getHomeGUI().openHomeList(player);
            return true;
        }
        
        // Without an argument the configured default name is used, so /home behaves like /home
        // followed by that name.
        String homeName = args.length > 0 ? args[0] : config.getDefaultHomeName();
        
        // Check if home exists
        Home home = homeManager.getHome(player.getUniqueId(), homeName);
        // A missing home is handled by whether a name was typed. With no argument the player gets
        // the GUI or chat list of their homes, or a hint to use /sethome when they have none. With
        // an argument they only get not-found. E.g. with no default home but two others, a bare
        // /home shows those two.
        if (home == null) {
            if (args.length == 0) {
                // No arguments - show home list
                List<Home> homes = homeManager.getHomes(player.getUniqueId());
                if (homes.isEmpty()) {
                    config.sendMessage(player, "home.no-homes");
                    config.sendMessage(player, "home.use-sethome");
                } else {
                    if (config.isGuiEnabled()) {
                        plugin.getHomeGUI().openHomeList(player);
                    } else {
                        listHomes(player);
                    }
                }
            } else {
                config.sendMessage(player, "home.not-found", "{home}", homeName);
            }
            return true;
        }
        
        // Start teleport
        teleportManager.teleportToHome(player, home);
        return true;
    }
    
    /**
     * /sethome [name] - Setze ein neues Home
     */
    private boolean handleSetHome(Player player, String[] args) {
        if (!player.hasPermission("horizonshomes.sethome")) {
            config.sendMessage(player, "general.no-permission");
            return true;
        }
        
        // The default name applies here too, so a bare /sethome creates or overwrites the default
        // home.
        String homeName = args.length > 0 ? args[0] : config.getDefaultHomeName();
        
        // Validate home name
        if (!isValidHomeName(homeName)) {
            config.sendMessage(player, "home.invalid-name");
            return true;
        }
        
        // Length is checked after the pattern, so an invalid name always gets invalid-name first.
        // With a maximum of 16, base_1 passes and a 24-character name gets name-too-long.
        if (homeName.length() > config.getMaxHomeNameLength()) {
            config.sendMessage(player, "home.name-too-long", "{max}", String.valueOf(config.getMaxHomeNameLength()));
            return true;
        }
        
        // Check world blacklist
        if (!config.canBypassWorld(player) && config.isWorldDisabled(player.getWorld().getName())) {
            config.sendMessage(player, "home.world-disabled");
            return true;
        }
        
        // Check if home already exists
        boolean exists = homeManager.homeExists(player.getUniqueId(), homeName);
        
        // Check home limit
        if (!exists && !homeManager.canSetMoreHomes(player)) {
            // Only a new name counts toward the limit; overwriting an existing home is allowed
            // even when the player is already at the maximum.
            int maxHomes = config.getMaxHomes(player);
            config.sendMessage(player, "home.limit-reached", 
                "{max}", String.valueOf(maxHomes));
            return true;
        }
        
        // Check if location is safe
        Location loc = player.getLocation();
        // When unsafe homes are blocked, positions less than five blocks above the world's minimum
        // height are refused. With a minimum of -64, any Y below -59 is rejected, while -59 itself
        // passes.
        if (config.isBlockUnsafeHomes() && loc.getY() < loc.getWorld().getMinHeight() + 5) {
            config.sendMessage(player, "home.unsafe-location");
            return true;
        }
        
        // Remember the previous location so an unpaid update can be undone
        Home previousHome = exists ? homeManager.getHome(player.getUniqueId(), homeName) : null;
        // The old location is captured before setHome overwrites it. If the home existed but
        // getLocation returns null, previousLoc is null, and a rollback deletes the home instead
        // of restoring it.
        Location previousLoc = previousHome != null ? previousHome.getLocation() : null;
        
        // Create/update home (charge only AFTER successful save!)
        boolean success = homeManager.setHome(player, homeName, loc);
        
        // A failed save ends the command here, before any money is touched.
        if (!success) {
            config.sendMessage(player, "home.create-failed");
            return true;
        }
        
        // Now charge (after successful save)
        EconomyProvider economy = plugin.getEconomyManager().getDefaultProvider();
        // A cost applies only when economy is on and the player lacks the bypass; a configured
        // cost of 0 or less charges nothing. The balance is checked after saving: with cost 50, a
        // balance of 30 undoes the save and reports the price, while a balance of 80 has 50
        // withdrawn.
        if (config.isEconomyEnabled() && !config.canBypassEconomy(player)) {
            double cost = config.getSetHomeCost();
            if (cost > 0) {
                if (!economy.hasBalance(player, cost)) {
                    // Undo the save since they can't afford it
                    if (previousLoc != null) {
                        // Restores the earlier position by saving again under the same name; the
                        // result of that save is not checked.
                        homeManager.setHome(player, homeName, previousLoc);
                    } else {
                        homeManager.deleteHome(player.getUniqueId(), homeName);
                    }
                    config.sendMessage(player, "economy.not-enough-money", "{cost}", economy.format(cost));
                    return true;
                }
                
                economy.withdraw(player, cost);
                config.sendMessage(player, "economy.charged", "{cost}", economy.format(cost));
            }
        }
        
        // exists was computed before saving, so the reply distinguishes a new home from an
        // overwritten one even though both paths call setHome.
        if (exists) {
            config.sendMessage(player, "home.updated", "{home}", homeName);
        } else {
            config.sendMessage(player, "home.created", "{home}", homeName);
        }
        
        return true;
    }
    
    /**
     * /delhome <name> - Lösche ein Home
     */
    private boolean handleDelHome(Player player, String[] args) {
        if (!player.hasPermission("horizonshomes.delhome")) {
            config.sendMessage(player, "general.no-permission");
            return true;
        }
        
        // Unlike /home and /sethome there is no default name here, so deleting always needs an
        // explicit name.
        if (args.length < 1) {
            config.sendMessage(player, "home.delhome-usage");
            return true;
        }
        
        String homeName = args[0];
        
        // Check if home exists
        if (!homeManager.homeExists(player.getUniqueId(), homeName)) {
            config.sendMessage(player, "home.not-found", "{home}", homeName);
            return true;
        }
        
        // Store home location before deletion (for restore if needed)
        Home homeToDelete = homeManager.getHome(player.getUniqueId(), homeName);
        // Captured before deletion so an unpaid delete can be undone by re-creating the home; a
        // null location means the home stays deleted even when the player cannot pay.
        Location homeLoc = homeToDelete != null ? homeToDelete.getLocation() : null;
        
        // Delete home (charge only AFTER successful deletion!)
        boolean success = homeManager.deleteHome(player.getUniqueId(), homeName);
        
        if (!success) {
            config.sendMessage(player, "home.delete-failed");
            return true;
        }
        
        // Now charge (after successful deletion)
        EconomyProvider economy = plugin.getEconomyManager().getDefaultProvider();
        // Same gate as /sethome but with the delete cost. With cost 20 and a balance of 10, the
        // home is recreated at its old location and the price is reported.
        if (config.isEconomyEnabled() && !config.canBypassEconomy(player)) {
            double cost = config.getDeleteHomeCost();
            if (cost > 0) {
                if (!economy.hasBalance(player, cost)) {
                    // Can't afford deletion - restore the home!
                    if (homeLoc != null) {
                        // Re-creates the home through setHome at its old position; the result of
                        // that call is not checked.
                        homeManager.setHome(player, homeName, homeLoc);
                    }
                    config.sendMessage(player, "economy.not-enough-money", "{cost}", economy.format(cost));
                    return true;
                }
                
                economy.withdraw(player, cost);
                config.sendMessage(player, "economy.charged", "{cost}", economy.format(cost));
            }
        }
        
        config.sendMessage(player, "home.deleted", "{home}", homeName);
        return true;
    }
    
    /**
     * /homes - Zeige alle Homes
     */
    private boolean handleHomes(Player player, String[] args) {
        if (!player.hasPermission("horizonshomes.homes")) {
            config.sendMessage(player, "general.no-permission");
            return true;
        }
        
        // Standalone GUI - open GUI by default
        if (config.isGuiEnabled()) {
            // /homes opens the GUI whenever it is enabled, independent of the default-view setting
            // that a bare /home consults.
            plugin.getHomeGUI().openHomeList(player);
        } else {
            // Fallback to chat list
            listHomes(player);
        }
        
        return true;
    }
    
    /**
     * Liste alle Homes des Spielers auf
     */
    private void listHomes(Player player) {
        List<Home> homes = homeManager.getHomes(player.getUniqueId());
        
        if (homes.isEmpty()) {
            config.sendMessage(player, "home.no-homes");
            return;
        }
        
        // Integer.MAX_VALUE is treated as no limit and displayed as ∞ in the header.
        int maxHomes = config.getMaxHomes(player);
        String maxStr = maxHomes == Integer.MAX_VALUE ? "∞" : String.valueOf(maxHomes);
        
        config.sendRawMessage(player, "home.list-header",
            "{count}", String.valueOf(homes.size()),
            "{max}", maxStr);
        
        // Coordinates are rounded to whole numbers by %.0f, so a y of 63.5 is shown as 64.
        for (Home home : homes) {
            config.sendRawMessage(player, "home.list-entry",
                "{home}", home.getName(),
                "{world}", home.getWorldName(),
                "{x}", String.format("%.0f", home.getX()),
                "{y}", String.format("%.0f", home.getY()),
                "{z}", String.format("%.0f", home.getZ()));
        }
    }
    
    /**
     * Validiere Home-Namen
     */
    private boolean isValidHomeName(String name) {
        // Null or empty names fail. Otherwise only ASCII letters, digits, underscore and hyphen
        // are allowed, so base_2 and my-home pass while my home or home! fail.
        if (name == null || name.isEmpty()) {
            return false;
        }
        
        // Only allow alphanumeric, underscore, and hyphen
        return name.matches("^[a-zA-Z0-9_-]+$");
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Console and other non-player senders get no suggestions, since suggestions come from the
        // sender's own homes.
        if (!(sender instanceof Player player)) {
            return new ArrayList<>();
        }
        
        String cmd = command.getName().toLowerCase();
        
        if (args.length == 1) {
            // Lowercased once so every comparison below is a case-insensitive prefix match.
            String input = args[0].toLowerCase();
            
            switch (cmd) {
                case "home":
                case "delhome":
                    // Tab-complete home names
                    return homeManager.getHomeNames(player.getUniqueId()).stream()
                        .filter(name -> name.toLowerCase().startsWith(input))
                        .collect(Collectors.toList());
                        
                // Existing names are offered so the player can overwrite them. When none match,
                // the typed text itself is suggested in lowercase, so Base with no match suggests
                // base.
                case "sethome":
                    // Tab-complete existing homes
                    List<String> suggestions = homeManager.getHomeNames(player.getUniqueId()).stream()
                        .filter(name -> name.toLowerCase().startsWith(input))
                        .collect(Collectors.toList());
                    
                    // Suggest the typed name if nothing matches
                    if (suggestions.isEmpty() && !input.isEmpty()) {
                        suggestions.add(input);
                    }
                    return suggestions;
            }
        }
        
        // /homes and every argument after the first get an empty, modifiable list.
        return new ArrayList<>();
    }
}
