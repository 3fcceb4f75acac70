/*
 * Handles the /homeadmin command tree: onCommand checks the admin permission once, lowercases the
 * first argument and dispatches to one handler per subcommand. Each handler validates its own
 * argument count, resolves the target player, calls the shared HomeManager or TeleportManager and
 * replies through ConfigManager message keys. list, tp, delete and deleteall resolve targets as
 * offline players by name, while info and clearcooldown require the target to be online. Tab
 * completion applies the same permission check and suggests subcommands, then online player names,
 * then the target's home names. Every path returns true, so Bukkit never prints the command's
 * usage text.
 */
package de.jalvinix.homes.commands;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.managers.ConfigManager;
import de.jalvinix.homes.managers.HomeManager;
import de.jalvinix.homes.managers.TeleportManager;
import de.jalvinix.homes.models.Home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Admin-Befehle
 * /homeadmin reload - Konfiguration neu laden
 * /homeadmin list <player> - Homes eines Spielers anzeigen
 * /homeadmin tp <player> <home> - Zu Home eines Spielers teleportieren
 * /homeadmin delete <player> <home> - Home eines Spielers löschen
 * /homeadmin deleteall <player> - Alle Homes eines Spielers löschen
 * /homeadmin info <player> - Informationen über Spieler-Homes anzeigen
 * /homeadmin clearcooldown <player> - Teleport-Cooldown eines Spielers zurücksetzen
 */
public class HomeAdminCommand implements CommandExecutor, TabCompleter {
    
    /**
     * References are copied from the plugin at construction, so the plugin must have built its
     * managers before creating this executor.
     */
    private final HorizonsHomes plugin;
    private final ConfigManager config;
    private final HomeManager homeManager;
    private final TeleportManager teleportManager;
    
    /**
     * Used only for first-argument completion; the aliases teleport, del and clearcd are accepted
     * by onCommand but never suggested.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
        "reload", "list", "tp", "delete", "deleteall", "info", "clearcooldown"
    );
    
    public HomeAdminCommand(HorizonsHomes plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.homeManager = plugin.getHomeManager();
        this.teleportManager = plugin.getTeleportManager();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check admin permission
        if (!sender.hasPermission("horizonshomes.admin")) {
            config.sendMessage(sender, "general.no-permission");
            return true;
        }
        
        // With no arguments, and for any unknown subcommand, the help lines are shown instead of
        // an error message.
        if (args.length < 1) {
            sendHelp(sender);
            return true;
        }
        
        // Lowercased so RELOAD and reload both match; player and home names in later arguments
        // keep the case they were typed in.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "reload":
                return handleReload(sender);
            case "list":
                return handleList(sender, args);
            case "tp":
            case "teleport":
                return handleTeleport(sender, args);
            case "delete":
            case "del":
                return handleDelete(sender, args);
            case "deleteall":
                return handleDeleteAll(sender, args);
            case "info":
                return handleInfo(sender, args);
            case "clearcooldown":
            case "clearcd":
                return handleClearCooldown(sender, args);
            default:
                sendHelp(sender);
                return true;
        }
    }
    
    /**
     * Help lines are sent with sendRawMessage, the same call used for list headers and entries,
     * while status replies throughout this class use sendMessage.
     */
    private void sendHelp(CommandSender sender) {
        config.sendRawMessage(sender, "admin.help-header");
        config.sendRawMessage(sender, "admin.help-reload");
        config.sendRawMessage(sender, "admin.help-list");
        config.sendRawMessage(sender, "admin.help-tp");
        config.sendRawMessage(sender, "admin.help-delete");
        config.sendRawMessage(sender, "admin.help-deleteall");
        config.sendRawMessage(sender, "admin.help-info");
        config.sendRawMessage(sender, "admin.help-clearcooldown");
    }
    
    /**
     * /homeadmin reload
     */
    private boolean handleReload(CommandSender sender) {
        // The confirmation is fetched after plugin.reload has reloaded the configuration, so it
        // uses the freshly loaded settings.
        plugin.reload();
        config.sendMessage(sender, "admin.reloaded");
        return true;
    }
    
    /**
     * /homeadmin list <player>
     */
    private boolean handleList(CommandSender sender, String[] args) {
        if (args.length < 2) {
            config.sendMessage(sender, "admin.list-usage");
            return true;
        }
        
        String playerName = args[1];
        // Resolved as an offline player so homes of players who are not online can be listed; the
        // null checks guard the lookup before its UUID keys the home query.
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
        
        if (target == null || target.getUniqueId() == null) {
            config.sendMessage(sender, "general.player-not-found", "{player}", playerName);
            return true;
        }
        
        List<Home> homes = homeManager.getHomes(target.getUniqueId());
        
        if (homes.isEmpty()) {
            config.sendMessage(sender, "admin.no-homes", "{player}", playerName);
            return true;
        }
        
        config.sendRawMessage(sender, "admin.list-header",
            "{player}", playerName,
            "{count}", String.valueOf(homes.size()));
        
        // Coordinates are rounded to whole numbers by %.0f, so an x of 104.7 is shown as 105.
        for (Home home : homes) {
            config.sendRawMessage(sender, "admin.list-entry",
                "{home}", home.getName(),
                "{world}", home.getWorldName(),
                "{x}", String.format("%.0f", home.getX()),
                "{y}", String.format("%.0f", home.getY()),
                "{z}", String.format("%.0f", home.getZ()));
        }
        
        return true;
    }
    
    /**
     * /homeadmin tp <player> <home>
     */
    private boolean handleTeleport(CommandSender sender, String[] args) {
        // Only a player can be moved, so console senders are rejected before the arguments are
        // even checked.
        if (!(sender instanceof Player player)) {
            config.sendMessage(sender, "general.players-only");
            return true;
        }
        
        if (args.length < 3) {
            config.sendMessage(sender, "admin.tp-usage");
            return true;
        }
        
        String playerName = args[1];
        String homeName = args[2];
        
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
        
        if (target == null || target.getUniqueId() == null) {
            config.sendMessage(sender, "general.player-not-found", "{player}", playerName);
            return true;
        }
        
        Home home = homeManager.getHome(target.getUniqueId(), homeName);
        
        if (home == null) {
            config.sendMessage(sender, "admin.home-not-found", 
                "{player}", playerName, 
                "{home}", homeName);
            return true;
        }
        
        // A null location is reported as a missing world, naming the world stored on the home.
        Location loc = home.getLocation();
        if (loc == null) {
            config.sendMessage(sender, "teleport.world-not-found", "{world}", home.getWorldName());
            return true;
        }
        
        // Teleports directly with player.teleport rather than through
        // TeleportManager.teleportToHome, so none of the handling that /home goes through applies
        // to admins.
        player.teleport(loc);
        config.sendMessage(sender, "admin.teleported", 
            "{player}", playerName, 
            "{home}", homeName);
        
        return true;
    }
    
    /**
     * /homeadmin delete <player> <home>
     */
    private boolean handleDelete(CommandSender sender, String[] args) {
        if (args.length < 3) {
            config.sendMessage(sender, "admin.delete-usage");
            return true;
        }
        
        String playerName = args[1];
        String homeName = args[2];
        
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
        
        if (target == null || target.getUniqueId() == null) {
            config.sendMessage(sender, "general.player-not-found", "{player}", playerName);
            return true;
        }
        
        // Existence is checked first so a missing home gets the not-found message; a false result
        // from deleteHome after that point is reported as a failure instead.
        if (!homeManager.homeExists(target.getUniqueId(), homeName)) {
            config.sendMessage(sender, "admin.home-not-found", 
                "{player}", playerName, 
                "{home}", homeName);
            return true;
        }
        
        boolean success = homeManager.deleteHome(target.getUniqueId(), homeName);
        
        if (success) {
            config.sendMessage(sender, "admin.deleted", 
                "{player}", playerName, 
                "{home}", homeName);
        } else {
            config.sendMessage(sender, "admin.delete-failed");
        }
        
        return true;
    }
    
    /**
     * /homeadmin deleteall <player>
     */
    private boolean handleDeleteAll(CommandSender sender, String[] args) {
        if (args.length < 2) {
            config.sendMessage(sender, "admin.deleteall-usage");
            return true;
        }
        
        String playerName = args[1];
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
        
        if (target == null || target.getUniqueId() == null) {
            config.sendMessage(sender, "general.player-not-found", "{player}", playerName);
            return true;
        }
        
        // deleteAllHomes returns how many homes were removed: 3 yields the deleted-all message
        // with {count} 3, while 0 is reported as the player having no homes.
        int count = homeManager.deleteAllHomes(target.getUniqueId());
        
        if (count > 0) {
            config.sendMessage(sender, "admin.deleted-all", 
                "{player}", playerName, 
                "{count}", String.valueOf(count));
        } else {
            config.sendMessage(sender, "admin.no-homes", "{player}", playerName);
        }
        
        return true;
    }
    
    /**
     * /homeadmin info <player>
     */
    private boolean handleInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            config.sendMessage(sender, "admin.info-usage");
            return true;
        }
        
        String playerName = args[1];
        // Only online players are accepted here because getMaxHomes takes a Player; an offline or
        // unknown name gets the player-offline message.
        Player target = Bukkit.getPlayer(playerName);
        
        if (target == null) {
            config.sendMessage(sender, "general.player-offline", "{player}", playerName);
            return true;
        }
        
        int homeCount = homeManager.getHomeCount(target.getUniqueId());
        int maxHomes = config.getMaxHomes(target);
        // Integer.MAX_VALUE is treated as no limit and displayed as ∞.
        String maxStr = maxHomes == Integer.MAX_VALUE ? "∞" : String.valueOf(maxHomes);
        
        // While on cooldown the status is the remaining value with an s suffix, e.g. 42 becomes
        // 42s; otherwise it is the configured no-cooldown text.
        boolean hasCooldown = teleportManager.isOnCooldown(target.getUniqueId());
        long remaining = teleportManager.getRemainingCooldown(target.getUniqueId());
        
        config.sendRawMessage(sender, "admin.info-header", "{player}", playerName);
        config.sendRawMessage(sender, "admin.info-homes", 
            "{count}", String.valueOf(homeCount),
            "{max}", maxStr);
        config.sendRawMessage(sender, "admin.info-cooldown", 
            "{status}", hasCooldown ? remaining + "s" : config.getRawMessage("admin.info-no-cooldown"));
        
        return true;
    }
    
    /**
     * /homeadmin clearcooldown <player>
     */
    private boolean handleClearCooldown(CommandSender sender, String[] args) {
        if (args.length < 2) {
            config.sendMessage(sender, "admin.clearcooldown-usage");
            return true;
        }
        
        String playerName = args[1];
        // Like info, this needs the target online; offline names get the player-offline message
        // and no cooldown is touched.
        Player target = Bukkit.getPlayer(playerName);
        
        if (target == null) {
            config.sendMessage(sender, "general.player-offline", "{player}", playerName);
            return true;
        }
        
        teleportManager.clearCooldown(target.getUniqueId());
        config.sendMessage(sender, "admin.cooldown-cleared", "{player}", playerName);
        
        return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without the admin permission get no suggestions at all, matching the gate in
        // onCommand.
        if (!sender.hasPermission("horizonshomes.admin")) {
            return new ArrayList<>();
        }
        
        // Prefix match against the lowercased input, so de suggests both delete and deleteall.
        if (args.length == 1) {
            // Subcommand completion
            return SUBCOMMANDS.stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        if (args.length == 2) {
            String subCmd = args[0].toLowerCase();
            
            // Player completion for most commands
            if (Arrays.asList("list", "tp", "delete", "deleteall", "info", "clearcooldown").contains(subCmd)) {
                // Only online player names are offered, although list, tp, delete and deleteall
                // also accept offline players. Only the main subcommand names are checked, so the
                // aliases teleport, del and clearcd get no player suggestions.
                return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
            }
        }
        
        if (args.length == 3) {
            String subCmd = args[0].toLowerCase();
            
            // Home name completion for tp and delete
            if (Arrays.asList("tp", "delete").contains(subCmd)) {
                String playerName = args[1];
                // The typed player name is resolved on every completion request, and that player's
                // stored home names are filtered by a case-insensitive prefix.
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                
                if (target != null && target.getUniqueId() != null) {
                    return homeManager.getHomeNames(target.getUniqueId()).stream()
                        .filter(name -> name.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
                }
            }
        }
        
        // Any other argument position or subcommand yields an empty, modifiable list.
        return new ArrayList<>();
    }
}
