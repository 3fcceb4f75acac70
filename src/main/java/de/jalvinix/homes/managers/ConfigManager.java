/*
 * Loads the plugin's main config, the language-specific message file and the language-specific GUI
 * file, and serves typed values from all three. Loading writes the bundled files to the data
 * folder when absent and reloads config.yml. It reads the language code, opens the matching
 * message and GUI files (falling back to the de_DE files), and copies any keys the bundled
 * versions have but the disk copies lack. The three FileConfiguration fields are the shared state
 * behind every getter, and reload() replaces them. Message getters turn an empty entry into null,
 * which the send methods treat as "do not send".
 */
package de.jalvinix.homes.managers;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.utils.ColorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * ConfigManager - Manages all configuration files
 * Supports: config.yml, messages/messages_XX_XX.yml (language files)
 */
public class ConfigManager {

    /**
     * Owning plugin; it supplies the data folder, bundled resources, the logger and the main
     * config object.
     */
    private final HorizonsHomes plugin;
    /**
     * Main config, reassigned by every load and again inside mergeMainConfig after new keys are
     * saved and the file is re-read.
     */
    private FileConfiguration config;
    /**
     * Messages for currentLanguage, or the de_DE file, or an empty configuration when neither file
     * exists, so it is not null after construction.
     */
    private FileConfiguration messages;
    /**
     * GUI texts and layout for currentLanguage, chosen by the same fallback rules as messages.
     */
    private FileConfiguration gui;
    /**
     * Language code taken from the "language" key, defaulting to de_DE; it forms file names such
     * as messages_en_US.yml.
     */
    private String currentLanguage;

    /**
     * Loading happens in the constructor, so every getter can use the fields as soon as the object
     * exists.
     */
    public ConfigManager(HorizonsHomes plugin) {
        this.plugin = plugin;
        loadConfigs();
    }

    /**
     * Step order matters: bundled files are written first so the reload and the language lookup
     * can find them on disk, and the language is read before the language files are opened.
     */
    private void loadConfigs() {
        // Each saveDefaultResource call copies a bundled file only when no file exists at that
        // path, so user edits are kept.
        plugin.saveDefaultConfig();
        saveDefaultResource("messages/messages_de_DE.yml");
        saveDefaultResource("messages/messages_en_US.yml");
        saveDefaultResource("gui/gui_de_DE.yml");
        saveDefaultResource("gui/gui_en_US.yml");

        // Re-reads config.yml from disk so a reload() picks up changes made since the previous
        // load.
        plugin.reloadConfig();
        config = plugin.getConfig();

        // Read before mergeMainConfig runs, so a missing "language" key resolves to de_DE even if
        // the bundled config.yml names another value.
        currentLanguage = config.getString("language", "de_DE");
        // mergeMainConfig runs after this call, so the language files are chosen from the config
        // as it stood before any missing keys were added.
        loadLanguageFiles();
        
        // Merge main config with new defaults
        mergeMainConfig();
    }

    /**
     * Message and GUI files are resolved independently, so one may use the requested language
     * while the other falls back to de_DE.
     */
    private void loadLanguageFiles() {
        File messagesDir = new File(plugin.getDataFolder(), "messages");
        File guiDir = new File(plugin.getDataFolder(), "gui");

        // Messages
        File messagesFile = new File(messagesDir, "messages_" + currentLanguage + ".yml");
        // For currentLanguage "en_US" this resolves to gui/gui_en_US.yml inside the data folder.
        File guiFile = new File(guiDir, "gui_" + currentLanguage + ".yml");

        // Only a file in the requested language is merged with bundled defaults; the de_DE
        // fallback below is loaded as it stands.
        if (messagesFile.exists()) {
            messages = YamlConfiguration.loadConfiguration(messagesFile);
            
            // Merge with defaults from jar
            int added = mergeWithDefaults(messagesFile, "messages/messages_" + currentLanguage + ".yml", messages);
            if (added > 0) {
                plugin.getLogger().info("Added " + added + " new entries to messages_" + currentLanguage + ".yml");
            }
        } else {
            // Fallback for a language with no file of its own; only de_DE and en_US are written by
            // loadConfigs, so other codes need a file the user adds.
            File fallback = new File(messagesDir, "messages_de_DE.yml");
            if (fallback.exists()) {
                messages = YamlConfiguration.loadConfiguration(fallback);
                plugin.getLogger().warning("Language '" + currentLanguage + "' not found, using de_DE");
            } else {
                messages = new YamlConfiguration();
                plugin.getLogger().severe("No message files found!");
            }
        }

        // Same resolution as for messages, applied to the GUI file.
        if (guiFile.exists()) {
            gui = YamlConfiguration.loadConfiguration(guiFile);
            
            // Merge with defaults from jar
            int added = mergeWithDefaults(guiFile, "gui/gui_" + currentLanguage + ".yml", gui);
            if (added > 0) {
                plugin.getLogger().info("Added " + added + " new entries to gui_" + currentLanguage + ".yml");
            }
        } else {
            // GUI fallback mirrors the messages fallback and logs its own warning.
            File fallback = new File(guiDir, "gui_de_DE.yml");
            if (fallback.exists()) {
                gui = YamlConfiguration.loadConfiguration(fallback);
                plugin.getLogger().warning("GUI language '" + currentLanguage + "' not found, using de_DE");
            } else {
                gui = new YamlConfiguration();
                plugin.getLogger().severe("No GUI files found!");
            }
        }
    }
    
    /**
     * Merge user config with defaults from jar
     * Adds any missing keys from the default config
     * 
     * @param userFile The user's config file on disk
     * @param resourcePath The resource path in the jar
     * @param userConfig The loaded user configuration
     * @return Number of keys added
     */
    private int mergeWithDefaults(File userFile, String resourcePath, FileConfiguration userConfig) {
        // Counts leaf keys copied from the bundled file; the count decides whether the file is
        // saved and is logged by the caller.
        int addedCount = 0;
        
        InputStream defaultStream = null;
        
        try {
            // A language with no bundled copy (for example one the user created) returns 0 here,
            // and its file is left as it is.
            defaultStream = plugin.getResource(resourcePath);
            if (defaultStream == null) {
                return 0;
            }
            
            // Load default config from jar
            YamlConfiguration defaultConfig = new YamlConfiguration();
            try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
                defaultConfig.load(reader);
            }
            
            // Check for missing keys
            boolean debug = plugin.getConfig().getBoolean("debug", false);
            
            // getKeys(true) lists every nested path, both sections and leaves, for example
            // "gui.title" and also "gui".
            for (String key : defaultConfig.getKeys(true)) {
                // Skip if it's a section (we'll get the actual keys)
                if (defaultConfig.isConfigurationSection(key)) {
                    continue;
                }
                
                // If user config doesn't have this key, add it from defaults
                if (!userConfig.contains(key)) {
                    // Only absent keys are filled; a key the user already has, even with a
                    // different value or type, is left untouched.
                    userConfig.set(key, defaultConfig.get(key));
                    addedCount++;
                    
                    if (debug) {
                        plugin.getLogger().info("  + Adding new key: " + key);
                    }
                }
            }
            
            // Save if we added anything
            if (addedCount > 0) {
                // Writes the merged configuration back over the user's file, so the new keys
                // persist; nothing is written when no key was added.
                userConfig.save(userFile);
            }
            
        } catch (Exception e) {
            // Any failure while reading or saving is logged and reported as 0 added keys; the user
            // configuration stays loaded in memory with whatever keys were already set.
            plugin.getLogger().warning("Could not merge config: " + resourcePath + " - " + e.getMessage());
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getLogger().log(Level.WARNING, "Config merge error details", e);
            }
            return 0;
        } finally {
            // The reader's try-with-resources has already closed this stream on the normal path;
            // this close also covers the case where the reader is never created.
            if (defaultStream != null) {
                try { defaultStream.close(); } catch (IOException ignored) {}
            }
        }
        
        return addedCount;
    }
    
    /**
     * Merge main config.yml with defaults from jar
     * Called during loadConfigs() to add new options
     */
    private void mergeMainConfig() {
        // Same leaf-by-leaf merge as mergeWithDefaults, applied to config.yml, but it saves
        // through the plugin instead of writing the file directly.
        try {
            File configFile = new File(plugin.getDataFolder(), "config.yml");
            // No merge happens when config.yml does not exist on disk.
            if (!configFile.exists()) return;
            
            InputStream defaultStream = plugin.getResource("config.yml");
            // Without a bundled config.yml there is nothing to compare against.
            if (defaultStream == null) return;
            
            try {
                // Load default config from jar
                YamlConfiguration defaultConfig = new YamlConfiguration();
                try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
                    defaultConfig.load(reader);
                }
                
                // Check for missing keys
                boolean debug = config.getBoolean("debug", false);
                int addedCount = 0;
                
                // Each missing leaf key is added; for example, a bundled
                // "teleport.warmup-display.mode" missing from the user file is set to the bundled
                // value.
                for (String key : defaultConfig.getKeys(true)) {
                    // Skip if it's a section
                    if (defaultConfig.isConfigurationSection(key)) {
                        continue;
                    }
                    
                    // If user config doesn't have this key, add it
                    if (!config.contains(key)) {
                        // Sets the value on the in-memory config; it reaches disk only through
                        // saveConfig below.
                        config.set(key, defaultConfig.get(key));
                        addedCount++;
                        
                        if (debug) {
                            plugin.getLogger().info("  + Adding new config key: " + key);
                        }
                    }
                }
                
                // Save if we added anything
                if (addedCount > 0) {
                    // Saves the plugin's current config object to config.yml; the reload that
                    // follows replaces that object, so the field is refreshed right after.
                    plugin.saveConfig();
                    // Reload to ensure consistency
                    plugin.reloadConfig();
                    // Without this reassignment the field would still point at the object held
                    // before the reload.
                    config = plugin.getConfig();
                    plugin.getLogger().info("Added " + addedCount + " new entries to config.yml");
                }
            } finally {
                // Closes the bundled stream on both success and failure of the merge; an exception
                // from close is caught by the outer handler.
                defaultStream.close();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not merge main config: " + e.getMessage());
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getLogger().log(Level.WARNING, "Main config merge error details", e);
            }
        }
    }

    /**
     * resourcePath is relative to both the jar and the data folder, for example
     * "gui/gui_en_US.yml".
     */
    private void saveDefaultResource(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            // Creates the messages or gui directory first, so the copy into a subfolder has
            // somewhere to go.
            file.getParentFile().mkdirs();
            plugin.saveResource(resourcePath, false);
        }
    }

    /**
     * Runs the full load again, including writing any missing bundled files and merging defaults;
     * references obtained earlier, such as from getGuiConfig, still point to the old objects.
     */
    public void reload() {
        loadConfigs();
    }

    private String colorize(String text) {
        return ColorUtils.translate(text);
    }

    /**
     * Read on every call, so a reload changes it right away.
     */
    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }

    // ═══════════════════════════════════════════════════════════
    // MESSAGES
    // ═══════════════════════════════════════════════════════════

    public String getPrefix() {
        // The fallback applies only when the key is absent; the value is translated through
        // ColorUtils before it is returned.
        String prefix = messages.getString("prefix", "&8[&6HorizonsHomes&8] ");
        return colorize(prefix);
    }

    /**
     * Unlike getMessage, no prefix is added and {prefix} is not replaced; a missing key yields a
     * visible colored "Missing message" line instead of null.
     */
    public String getRawMessage(String path) {
        String message = messages.getString(path);
        if (message == null) {
            return colorize("&cMissing message: " + path);
        }
        // Empty string = disabled message, return null
        if (message.isEmpty()) {
            // An empty entry in the language file turns the message off, and the send methods skip
            // null results.
            return null;
        }
        return colorize(message);
    }

    /**
     * Replacements are pairs of placeholder and value, applied in order after color translation,
     * so color codes inside a replacement value are not translated.
     */
    public String getRawMessage(String path, Object... replacements) {
        String message = getRawMessage(path);
        if (message == null)
            return null;
        // Stepping by two with limit length - 1 ignores an unpaired last argument; for example
        // ("{home}", "base", "{time}") replaces only {home}.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            message = message.replace(String.valueOf(replacements[i]), String.valueOf(replacements[i + 1]));
        }
        return message;
    }

    /**
     * A missing key yields the prefix plus a "Missing message" notice, so the gap is visible in
     * chat.
     */
    public String getMessage(String path) {
        String message = messages.getString(path);
        if (message == null) {
            return getPrefix() + colorize("&cMissing message: " + path);
        }
        // Empty string = disabled message, return null
        if (message.isEmpty()) {
            return null;
        }
        // {prefix} is replaced before translation; the inserted prefix is already translated by
        // getPrefix.
        message = message.replace("{prefix}", getPrefix());
        return colorize(message);
    }

    /**
     * def is used only when the key is absent; an empty or null result disables the message. A
     * call with exactly one extra String argument resolves to this overload rather than the
     * replacement one.
     */
    public String getMessage(String path, String def) {
        // With def null and the key absent, this is null and the method returns null.
        String message = messages.getString(path, def);
        // Check for null as well as empty
        if (message == null || message.isEmpty()) {
            return null;
        }
        message = message.replace("{prefix}", getPrefix());
        return colorize(message);
    }

    /**
     * Builds on getMessage(path), so missing keys show the notice and disabled messages stay null;
     * pairs work as in getRawMessage, for example ("{time}", 3) turns "{time}s" into "3s".
     */
    public String getMessage(String path, Object... replacements) {
        String message = getMessage(path);
        // If message is disabled (null), return null
        if (message == null)
            return null;
        // Each value goes through String.valueOf, so numbers and other objects can be passed
        // directly.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            message = message.replace(String.valueOf(replacements[i]), String.valueOf(replacements[i + 1]));
        }
        return message;
    }

    /**
     * Player and CommandSender overloads behave the same; the Player versions exist alongside the
     * CommandSender ones for callers holding a Player.
     */
    public void sendMessage(Player player, String path) {
        String message = getMessage(path);
        // Only send if message is not null (disabled messages return null)
        if (message != null) {
            player.sendMessage(message);
        }
    }

    public void sendMessage(Player player, String path, Object... replacements) {
        String message = getMessage(path, replacements);
        // Only send if message is not null
        if (message != null) {
            player.sendMessage(message);
        }
    }

    public void sendMessage(CommandSender sender, String path) {
        String message = getMessage(path);
        // Only send if message is not null
        if (message != null) {
            sender.sendMessage(message);
        }
    }

    public void sendMessage(CommandSender sender, String path, Object... replacements) {
        String message = getMessage(path, replacements);
        // Only send if message is not null
        if (message != null) {
            sender.sendMessage(message);
        }
    }

    /**
     * Sends without a prefix, using getRawMessage's rules for missing and empty entries.
     */
    public void sendRawMessage(CommandSender sender, String path) {
        String message = getRawMessage(path);
        // Only send if message is not null
        if (message != null) {
            sender.sendMessage(message);
        }
    }

    public void sendRawMessage(CommandSender sender, String path, Object... replacements) {
        String message = getRawMessage(path, replacements);
        // Only send if message is not null
        if (message != null) {
            sender.sendMessage(message);
        }
    }

    /**
     * Each line is translated; a missing path yields an empty list rather than a notice.
     */
    public List<String> getMessageList(String path) {
        return messages.getStringList(path).stream()
                .map(this::colorize)
                .collect(Collectors.toList());
    }

    // ═══════════════════════════════════════════════════════════
    // GUI CONFIG
    // ═══════════════════════════════════════════════════════════

    public FileConfiguration getGuiConfig() {
        // Returns the live GUI configuration for callers that read it directly; it is replaced on
        // reload.
        return gui;
    }

    /**
     * The fallback def is translated too, so callers may pass color codes in it.
     */
    public String getGuiString(String path, String def) {
        return colorize(gui.getString(path, def));
    }

    /**
     * Lore lines are translated one by one; a missing path gives an empty list.
     */
    public List<String> getGuiLore(String path) {
        return gui.getStringList(path).stream()
                .map(this::colorize)
                .collect(Collectors.toList());
    }

    /**
     * def supplies both the fallback name and the result when the configured name is unknown.
     */
    public Material getGuiMaterial(String path, Material def) {
        String materialName = gui.getString(path, def.name());
        try {
            // Upper-casing lets the file hold names such as "red_bed"; Material.valueOf needs the
            // exact constant name.
            return Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unknown name is logged with its path and replaced by def instead of failing the
            // caller.
            plugin.getLogger().warning("Invalid material in gui.yml: " + materialName + " at " + path);
            return def;
        }
    }

    /**
     * Reads an integer slot index from the GUI file, or def when the key is absent.
     */
    public int getGuiSlot(String path, int def) {
        return gui.getInt(path, def);
    }

    /**
     * Returns the raw section, for example a group of item entries, so callers can walk keys
     * themselves.
     */
    public ConfigurationSection getGuiSection(String path) {
        return gui.getConfigurationSection(path);
    }

    // ═══════════════════════════════════════════════════════════
    // ICON CONFIGURATION (Icons with custom Name/Lore)
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Holds icon configuration (material + optional name + optional lore)
     */
    public static class IconConfig {
        /**
         * Material name as written in the GUI file; it is not checked against Material here.
         */
        public final String material;
        public final String name;       // null = use material name
        public final List<String> lore; // null = use default lore
        
        /**
         * Holds the given values as they are; name and lore are not color-translated at this
         * point.
         */
        public IconConfig(String material, String name, List<String> lore) {
            this.material = material;
            this.name = name;
            this.lore = lore;
        }
    }
    
    /**
     * Get icon configurations from gui.yml
     * Supports both simple string format (backwards compatible) and new map format
     * 
     * @return List of IconConfig objects
     */
    public List<IconConfig> getIconConfigs() {
        // Entries may be plain strings or maps; entries that are neither are skipped.
        List<IconConfig> icons = new ArrayList<>();
        
        // A missing or empty list means no icons are configured, so the built-in list is used.
        List<?> rawList = gui.getList("icon-select.icons");
        if (rawList == null || rawList.isEmpty()) {
            // Fallback to defaults (backwards compatible)
            for (String mat : getDefaultIconList()) {
                icons.add(new IconConfig(mat, null, null));
            }
            return icons;
        }
        
        // A string entry keeps only the material; a map entry may add a name and lore, for example
        // {material: CHEST, name: "&6Storage"} gives IconConfig("CHEST", "&6Storage", null).
        for (Object entry : rawList) {
            if (entry instanceof String) {
                // Simple string format (backwards compatible)
                icons.add(new IconConfig((String) entry, null, null));
            } else if (entry instanceof Map) {
                // New map format with material, name, lore
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) entry;
                
                String material = null;
                String name = null;
                List<String> lore = null;
                
                // Keys are checked with containsKey, so a key with no value becomes the text
                // "null" through String.valueOf.
                if (map.containsKey("material")) {
                    material = String.valueOf(map.get("material"));
                }
                if (map.containsKey("name")) {
                    name = String.valueOf(map.get("name"));
                }
                // Lore counts only when it is a list; a single string under "lore" leaves lore
                // null.
                if (map.containsKey("lore")) {
                    Object loreObj = map.get("lore");
                    // Each lore line passes through String.valueOf, so numbers in the list become
                    // text.
                    if (loreObj instanceof List) {
                        lore = new ArrayList<>();
                        for (Object line : (List<?>) loreObj) {
                            lore.add(String.valueOf(line));
                        }
                    }
                }
                
                // Map entries without a non-empty material are dropped.
                if (material != null && !material.isEmpty()) {
                    icons.add(new IconConfig(material, name, lore));
                }
            }
        }
        
        // If we couldn't parse any icons, use defaults
        if (icons.isEmpty()) {
            // Also reached when entries existed but none could be read, so the result is never
            // empty.
            for (String mat : getDefaultIconList()) {
                icons.add(new IconConfig(mat, null, null));
            }
        }
        
        return icons;
    }
    
    /**
     * Get just the material names (backwards compatible)
     * 
     * @return List of material names
     */
    public List<String> getIconList() {
        // Rebuilds the full IconConfig list on each call and keeps only the materials, in the same
        // order.
        List<IconConfig> configs = getIconConfigs();
        List<String> materials = new ArrayList<>();
        for (IconConfig ic : configs) {
            materials.add(ic.material);
        }
        return materials;
    }
    
    /**
     * Get default icon list (fallback)
     */
    private List<String> getDefaultIconList() {
        // Creates a fresh list on each call, so callers may change it without affecting later
        // results.
        List<String> defaults = new ArrayList<>();
        // Builds & Home-style
        defaults.add("RED_BED");
        defaults.add("WHITE_BED");
        defaults.add("BLUE_BED");
        defaults.add("GREEN_BED");
        defaults.add("YELLOW_BED");
        defaults.add("CYAN_BED");
        defaults.add("PINK_BED");
        defaults.add("ORANGE_BED");
        defaults.add("OAK_DOOR");
        defaults.add("IRON_DOOR");
        defaults.add("DARK_OAK_DOOR");
        defaults.add("SPRUCE_DOOR");
        defaults.add("CHEST");
        defaults.add("ENDER_CHEST");
        defaults.add("BARREL");
        defaults.add("CRAFTING_TABLE");
        defaults.add("FURNACE");
        defaults.add("BLAST_FURNACE");
        defaults.add("ANVIL");
        defaults.add("ENCHANTING_TABLE");
        defaults.add("BREWING_STAND");
        defaults.add("BEACON");
        defaults.add("CONDUIT");
        defaults.add("DIAMOND");
        defaults.add("EMERALD");
        defaults.add("GOLD_INGOT");
        defaults.add("IRON_INGOT");
        defaults.add("NETHERITE_INGOT");
        defaults.add("COMPASS");
        defaults.add("CLOCK");
        defaults.add("CAMPFIRE");
        defaults.add("LANTERN");
        defaults.add("TORCH");
        defaults.add("BOOKSHELF");
        defaults.add("LECTERN");
        defaults.add("JUKEBOX");
        defaults.add("NOTE_BLOCK");
        defaults.add("SUNFLOWER");
        defaults.add("ROSE_BUSH");
        defaults.add("LILAC");
        defaults.add("PEONY");
        defaults.add("DIAMOND_SWORD");
        defaults.add("GOLDEN_APPLE");
        defaults.add("CAKE");
        defaults.add("COOKIE");
        return defaults;
    }

    // ═══════════════════════════════════════════════════════════
    // DATABASE
    // ═══════════════════════════════════════════════════════════

    public boolean isDatabaseMySQL() {
        // Any type other than "mysql" (ignoring case), including a misspelled one, is treated as
        // not MySQL.
        return "mysql".equalsIgnoreCase(config.getString("database.type", "sqlite"));
    }

    public String getDatabaseHost() {
        return config.getString("database.mysql.host", "localhost");
    }

    public int getDatabasePort() {
        return config.getInt("database.mysql.port", 3306);
    }

    public String getDatabaseName() {
        return config.getString("database.mysql.database", "horizonshomes");
    }

    public String getDatabaseUser() {
        return config.getString("database.mysql.username", "root");
    }

    public String getDatabasePassword() {
        return config.getString("database.mysql.password", "");
    }

    public String getTablePrefix() {
        // Prefix placed in front of table names; defaults to "hh_".
        return config.getString("database.table-prefix", "hh_");
    }

    // ═══════════════════════════════════════════════════════════
    // HOMES
    // ═══════════════════════════════════════════════════════════

    public int getDefaultMaxHomes() {
        // Limit used by getMaxHomes when the player holds no limit permission.
        return config.getInt("homes.default-max-homes", 3);
    }

    public String getDefaultHomeName() {
        return config.getString("homes.default-home-name", "home");
    }

    public boolean isHomeNameCaseSensitive() {
        return config.getBoolean("homes.case-sensitive-names", false);
    }

    public int getMaxHomeNameLength() {
        // Upper bound on home name length; defaults to 32.
        return config.getInt("homes.max-name-length", 32);
    }

    public boolean isBlockUnsafeHomes() {
        return config.getBoolean("homes.block-unsafe-locations", true);
    }

    public boolean isRespawnAtHome() {
        return config.getBoolean("homes.respawn-at-default-home", false);
    }

    public boolean isCrossWorldAllowed() {
        return config.getBoolean("homes.allow-cross-world", true);
    }

    /**
     * Read from the config on each call, so a reload takes effect at once.
     */
    public List<String> getDisabledWorlds() {
        return config.getStringList("homes.disabled-worlds");
    }

    /**
     * Compared ignoring case, so "World_Nether" in the list matches a world named "world_nether".
     */
    public boolean isWorldDisabled(String worldName) {
        return getDisabledWorlds().stream()
                .anyMatch(w -> w.equalsIgnoreCase(worldName));
    }

    // ═══════════════════════════════════════════════════════════
    // TELEPORT
    // ═══════════════════════════════════════════════════════════

    public int getTeleportWarmup() {
        // Seconds before a teleport runs; defaults to 3.
        return config.getInt("teleport.warmup-seconds", 3);
    }

    /**
     * Seconds between teleports; defaults to 30.
     */
    public int getTeleportCooldown() {
        return config.getInt("teleport.cooldown-seconds", 30);
    }

    public boolean isCancelOnMove() {
        return config.getBoolean("teleport.cancel-on-move", true);
    }

    public boolean isCancelOnDamage() {
        return config.getBoolean("teleport.cancel-on-damage", true);
    }

    public boolean isShowCountdown() {
        return config.getBoolean("teleport.show-countdown", true);
    }

    /**
     * Sound keys are returned as text and are not checked against known sounds here.
     */
    public String getTeleportSound() {
        return config.getString("teleport.sound", "entity.enderman.teleport");
    }

    public String getCountdownSound() {
        return config.getString("teleport.countdown-sound", "block.note_block.pling");
    }

    public boolean isShowParticles() {
        return config.getBoolean("teleport.show-particles", true);
    }

    // ═══════════════════════════════════════════════════════════
    // WARMUP DISPLAY
    // ═══════════════════════════════════════════════════════════

    /**
     * Get warmup display mode
     */
    public String getWarmupDisplayMode() {
        // The display mode is returned as text, "actionbar" by default; which modes exist is
        // decided by whoever reads it.
        return config.getString("teleport.warmup-display.mode", "actionbar");
    }

    /**
     * Get ActionBar format
     * Placeholders: {home}, {time}, {bar}
     */
    public String getWarmupActionBarFormat() {
        // The default contains the {home}, {bar} and {time} placeholders, which callers fill in.
        return config.getString("teleport.warmup-display.actionbar-format",
                "&e✦ &6ᴛᴇʟᴇᴘᴏʀᴛ ᴢᴜ &e{home} &8» &7{bar} &8« &e{time}\u0455");
    }

    /**
     * Get Title text
     */
    public String getWarmupTitleText() {
        return config.getString("teleport.warmup-display.title", "&6&lᴛᴇʟᴇᴘᴏʀᴛɪɴɢ...");
    }

    /**
     * Get Subtitle format
     * Placeholders: {home}, {time}
     */
    public String getWarmupSubtitleText() {
        return config.getString("teleport.warmup-display.subtitle", "&e{home} &8- &7{time}s");
    }

    /**
     * Get progress bar length in characters
     */
    public int getProgressBarLength() {
        // Number of characters in the warmup progress bar; defaults to 20.
        return config.getInt("teleport.warmup-display.progress-bar.length", 20);
    }

    /**
     * Get progress bar filled character
     */
    public String getProgressBarFilledChar() {
        return config.getString("teleport.warmup-display.progress-bar.filled-char", "█");
    }

    /**
     * Get progress bar empty character
     */
    public String getProgressBarEmptyChar() {
        return config.getString("teleport.warmup-display.progress-bar.empty-char", "░");
    }

    /**
     * Get progress bar filled color
     */
    public String getProgressBarFilledColor() {
        return config.getString("teleport.warmup-display.progress-bar.filled-color", "&#55FF55");
    }

    /**
     * Get progress bar empty color
     */
    public String getProgressBarEmptyColor() {
        return config.getString("teleport.warmup-display.progress-bar.empty-color", "&8");
    }

    // ═══════════════════════════════════════════════════════════
    // ECONOMY
    // ═══════════════════════════════════════════════════════════

    public boolean isEconomyEnabled() {
        // Off by default; the cost getters below return 0.0 when their keys are absent.
        return config.getBoolean("economy.enabled", false);
    }

    public double getSetHomeCost() {
        // Costs are read as doubles, so fractional amounts are allowed.
        return config.getDouble("economy.sethome-cost", 0.0);
    }

    public double getTeleportCost() {
        return config.getDouble("economy.teleport-cost", 0.0);
    }

    public double getDeleteHomeCost() {
        return config.getDouble("economy.delhome-cost", 0.0);
    }

    public double getRenameCost() {
        return config.getDouble("economy.rename-cost", 0.0);
    }

    // ═══════════════════════════════════════════════════════════
    // GUI
    // ═══════════════════════════════════════════════════════════

    public boolean isGuiEnabled() {
        // Both GUI switches default to true when their keys are absent.
        return config.getBoolean("gui.enabled", true);
    }

    public boolean isGuiDefaultView() {
        return config.getBoolean("gui.default-view", true);
    }

    // ═══════════════════════════════════════════════════════════
    // LIMITS & PERMISSIONS
    // ═══════════════════════════════════════════════════════════

    public int getMaxHomes(Player player) {
        // The two unlimited permissions are checked before numbered limits, so either one wins
        // over any numbered limit.
        if (player.hasPermission("horizonshomes.unlimited")) {
            return Integer.MAX_VALUE;
        }

        // Check for unlimited permission
        if (player.hasPermission("horizonshomes.limit.unlimited")) {
            return Integer.MAX_VALUE;
        }

        // Stays -1 when the player holds none of the numbered permissions.
        int maxFound = -1;
        // All 100 numbers are checked without stopping, so the highest one held wins; holding
        // limit.5 and limit.10 gives 10.
        for (int i = 1; i <= 100; i++) {
            if (player.hasPermission("horizonshomes.limit." + i)) {
                maxFound = i;
            }
        }

        // The numbered permissions start at 1, so only a real match gets past this check.
        if (maxFound > 0) {
            return maxFound;
        }

        // With no matching permission the config default applies, 3 unless configured otherwise.
        return getDefaultMaxHomes();
    }

    /**
     * Each bypass check is a single permission test with no config lookup.
     */
    public boolean canBypassWarmup(Player player) {
        return player.hasPermission("horizonshomes.bypass.warmup");
    }

    public boolean canBypassCooldown(Player player) {
        return player.hasPermission("horizonshomes.bypass.cooldown");
    }

    public boolean canBypassEconomy(Player player) {
        return player.hasPermission("horizonshomes.bypass.economy");
    }

    public boolean canBypassWorld(Player player) {
        return player.hasPermission("horizonshomes.bypass.world");
    }

    // ═══════════════════════════════════════════════════════════
    // DIRECTION (für "hinter dir" etc.)
    // ═══════════════════════════════════════════════════════════

    public String getDirection(float yaw) {
        // Normalisiere yaw auf 0-360
        yaw = (yaw % 360 + 360) % 360;

        // After normalizing, each 45-degree sector centered on a multiple of 90 maps to a
        // direction key; for example yaw -90 becomes (-90 % 360 + 360) % 360 = 270, which lands in
        // the east sector.
        if (yaw >= 337.5 || yaw < 22.5)
            return messages.getString("directions.south", "South");
        if (yaw >= 22.5 && yaw < 67.5)
            return messages.getString("directions.south-west", "South-West");
        if (yaw >= 67.5 && yaw < 112.5)
            return messages.getString("directions.west", "West");
        if (yaw >= 112.5 && yaw < 157.5)
            return messages.getString("directions.north-west", "North-West");
        if (yaw >= 157.5 && yaw < 202.5)
            return messages.getString("directions.north", "North");
        if (yaw >= 202.5 && yaw < 247.5)
            return messages.getString("directions.north-east", "North-East");
        if (yaw >= 247.5 && yaw < 292.5)
            return messages.getString("directions.east", "East");
        if (yaw >= 292.5 && yaw < 337.5)
            return messages.getString("directions.south-east", "South-East");

        // Reached only when yaw is not a real number, for example NaN, since every value in 0 to
        // 360 matches a sector above.
        return messages.getString("directions.unknown", "Unknown");
    }

    // ═══════════════════════════════════════════════════════════
    // CANCEL WORDS (für Chat-Input GUI)
    // ═══════════════════════════════════════════════════════════

    /**
     * Get list of words that cancel chat input
     */
    public List<String> getCancelWords() {
        // Cancel words come from the message file as one comma-separated string, so each language
        // can list its own.
        String cancelWordsStr = messages.getString("gui.cancel-words", "cancel,abbrechen,stop,exit");
        List<String> words = new ArrayList<>();
        // Each part is trimmed and lower-cased, so "Cancel, STOP" gives "cancel" and "stop".
        for (String word : cancelWordsStr.split(",")) {
            words.add(word.trim().toLowerCase());
        }
        return words;
    }

    /**
     * Check if input is a cancel word
     */
    public boolean isCancelWord(String input) {
        // null input never counts as a cancel word.
        if (input == null)
            return false;
        // Input is normalized the same way as the list, so " Cancel " matches "cancel"; the list
        // is rebuilt on each call.
        String lower = input.toLowerCase().trim();
        return getCancelWords().contains(lower);
    }
}
