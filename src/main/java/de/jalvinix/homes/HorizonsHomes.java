/*
 * Bootstraps the homes plugin: onEnable builds the config, database, home, teleport and GUI
 * managers, then the Vault and PlaceholderAPI hooks, custom item support and the economy manager,
 * and only then wires up the command executors and event listeners that read those objects. The
 * command classes cache manager references in their constructors, so the managers must exist
 * before registerCommands runs. A static instance plus getters is the shared access point for
 * other classes. onDisable tears down the GUI, then pending teleports, then the database.
 */
package de.jalvinix.homes;

import de.jalvinix.homes.commands.HomeAdminCommand;
import de.jalvinix.homes.commands.HomeCommand;
import de.jalvinix.homes.economy.EconomyManager;
import de.jalvinix.homes.gui.HomeGUI;
import de.jalvinix.homes.hooks.PlaceholderAPIHook;
import de.jalvinix.homes.hooks.VaultHook;
import org.bstats.bukkit.Metrics;
import de.jalvinix.homes.listeners.PlayerListener;
import de.jalvinix.homes.listeners.TeleportListener;
import de.jalvinix.homes.managers.ConfigManager;
import de.jalvinix.homes.managers.DatabaseManager;
import de.jalvinix.homes.managers.HomeManager;
import de.jalvinix.homes.managers.TeleportManager;
import de.jalvinix.homes.utils.CustomItemSupport;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * HorizonsHomes - Main Plugin Class
 * 
 * Homes-Plugin mit Inventar-GUI, Vault- und PlaceholderAPI-Integration.
 */
public class HorizonsHomes extends JavaPlugin {
    
    /**
     * Set at the start of onEnable and never cleared, so getInstance returns null only before the
     * first enable.
     */
    private static HorizonsHomes instance;
    
    // Manager
    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private HomeManager homeManager;
    private TeleportManager teleportManager;
    private HomeGUI homeGUI;
    private EconomyManager economyManager;
    
    // Hooks
    private VaultHook vaultHook;
    private PlaceholderAPIHook placeholderHook;
    
    @Override
    public void onEnable() {
        // Assigned before any manager is constructed, so code running inside those constructors
        // can already reach the plugin through getInstance.
        instance = this;
        
        // Initialize Managers
        initializeManagers();
        
        // Initialize Hooks
        initializeHooks();
        
        // Initialize Custom Item Support
        CustomItemSupport.init();
        
        // Initialize Economy
        economyManager = new EconomyManager(this);
        
        // Register Commands
        registerCommands();
        
        // Register Listeners
        registerListeners();
        
        // bStats Metrics
        new Metrics(this, 30480);
        
        // Log startup
        getLogger().info("HorizonsHomes v" + getDescription().getVersion() + " has been enabled!");
    }
    
    /**
     * Every step is null-guarded because disabling can follow an enable that stopped partway,
     * leaving later fields unset; the database is closed last, after the GUI and pending teleports
     * have been shut down.
     */
    @Override
    public void onDisable() {
        // Shutdown GUI
        if (homeGUI != null) {
            homeGUI.shutdown();
        }
        
        // Cancel pending teleports
        if (teleportManager != null) {
            teleportManager.cancelAllTeleports();
        }
        
        // Close database connection
        if (databaseManager != null) {
            databaseManager.close();
        }
        
        getLogger().info("HorizonsHomes has been disabled!");
    }
    
    /**
     * Initialize all manager classes
     */
    private void initializeManagers() {
        // These are built before hooks, commands and listeners. HomeCommand and HomeAdminCommand
        // copy the config, home and teleport managers in their constructors, so those must exist
        // first, and a manager replaced later would not reach the commands.
        configManager = new ConfigManager(this);
        databaseManager = new DatabaseManager(this);
        homeManager = new HomeManager(this);
        teleportManager = new TeleportManager(this);
        homeGUI = new HomeGUI(this);
    }
    
    /**
     * Initialize plugin hooks (Vault, PlaceholderAPI)
     */
    private void initializeHooks() {
        // Vault Hook
        if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            // vaultHook stays null when Vault is not enabled; isVaultEnabled tests both for null
            // and for the hook's own isEnabled, because the hook can be created yet report itself
            // disabled.
            vaultHook = new VaultHook(this);
            if (vaultHook.isEnabled()) {
                getLogger().info("Vault hook enabled!");
            }
        }
        
        // PlaceholderAPI Hook
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // The return value of register is not checked, and isPlaceholderAPIEnabled only tests
            // whether this hook object was created.
            placeholderHook = new PlaceholderAPIHook(this);
            placeholderHook.register();
            getLogger().info("PlaceholderAPI hook enabled!");
        }
    }
    
    /**
     * Register all plugin commands
     */
    private void registerCommands() {
        // Player Commands
        HomeCommand homeCommand = new HomeCommand(this);
        
        // One HomeCommand instance serves home, sethome, delhome and homes and picks the handler
        // from the command's name. getCommand returns null for a name missing from the plugin
        // descriptor, so that command is skipped rather than failing the enable.
        PluginCommand home = getCommand("home");
        if (home != null) {
            home.setExecutor(homeCommand);
            home.setTabCompleter(homeCommand);
        }
        
        PluginCommand sethome = getCommand("sethome");
        if (sethome != null) {
            sethome.setExecutor(homeCommand);
            sethome.setTabCompleter(homeCommand);
        }
        
        PluginCommand delhome = getCommand("delhome");
        if (delhome != null) {
            delhome.setExecutor(homeCommand);
            delhome.setTabCompleter(homeCommand);
        }
        
        PluginCommand homes = getCommand("homes");
        if (homes != null) {
            homes.setExecutor(homeCommand);
            homes.setTabCompleter(homeCommand);
        }
        
        // Admin Commands
        HomeAdminCommand adminCommand = new HomeAdminCommand(this);
        
        // Admin commands get their own executor, which checks the admin permission itself for both
        // execution and tab completion.
        PluginCommand homeadmin = getCommand("homeadmin");
        if (homeadmin != null) {
            homeadmin.setExecutor(adminCommand);
            homeadmin.setTabCompleter(adminCommand);
        }
    }
    
    /**
     * Register all event listeners
     */
    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new TeleportListener(this), this);
        // The HomeGUI registered here is the same object the commands reach through getHomeGUI, so
        // its event handlers and openHomeList share one instance.
        Bukkit.getPluginManager().registerEvents(homeGUI, this);
    }
    
    /**
     * Reload the plugin configuration
     */
    public void reload() {
        // Only configuration and economy settings are reloaded; hooks, listeners, commands and the
        // other managers keep their existing objects.
        configManager.reload();
        economyManager.reload();
        getLogger().info("Configuration reloaded!");
    }
    
    // ==================== Getters ====================
    
    public static HorizonsHomes getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    public HomeManager getHomeManager() {
        return homeManager;
    }
    
    public TeleportManager getTeleportManager() {
        return teleportManager;
    }
    
    public HomeGUI getHomeGUI() {
        return homeGUI;
    }
    
    public VaultHook getVaultHook() {
        return vaultHook;
    }
    
    public PlaceholderAPIHook getPlaceholderHook() {
        return placeholderHook;
    }
    
    public boolean isVaultEnabled() {
        return vaultHook != null && vaultHook.isEnabled();
    }
    
    public boolean isPlaceholderAPIEnabled() {
        return placeholderHook != null;
    }
    
    public EconomyManager getEconomyManager() {
        return economyManager;
    }
}
