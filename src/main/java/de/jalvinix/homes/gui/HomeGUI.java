/*
 * Builds and drives the chest menus for browsing and managing a player's saved homes: a paged
 * list, per-home settings, a paged icon picker, a delete confirmation and an info view. Each open
 * method fills an inventory tagged with a HomeGUIHolder, stores a GUISession for the player, then
 * opens it. onInventoryClick cancels player clicks on such an inventory, debounces them and
 * dispatches by holder type to a handler, which uses the session to map the slot back to a home,
 * icon or button. Buttons and slots come from the GUI config with built-in fallbacks, and handlers
 * re-read the same keys, so render and click slots agree while the config is unchanged. Renaming
 * leaves the GUI and is finished through chat, with the request held in pendingInput; the
 * per-player maps are concurrent because the chat event arrives off the main thread.
 */
package de.jalvinix.homes.gui;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.economy.EconomyProvider;
import de.jalvinix.homes.managers.ConfigManager;
import de.jalvinix.homes.managers.HomeManager;
import de.jalvinix.homes.models.Home;
import de.jalvinix.homes.utils.ColorUtils;
import de.jalvinix.homes.utils.CustomItemSupport;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HomeGUI implements Listener {

    private final HorizonsHomes plugin;
    private final ConfigManager config;
    private final HomeManager homeManager;

    /**
     * Last menu opened per player; handlers read it to learn the page, slot layout, home or icon
     * list behind a click. While an entry exists, onPlayerPickupItem and onPlayerDropItem also
     * block item pickup and dropping for that player.
     */
    private final Map<UUID, GUISession> sessions = new ConcurrentHashMap<>();
    /**
     * Players whose inventory is being swapped by a click handler. While a player is in this set,
     * onInventoryClose keeps the session, because opening the next GUI fires a close event for the
     * previous one. Entries are removed three ticks after the click, or before a button closes
     * the GUI, so that close ends the session.
     */
    private final Set<UUID> transitioning = ConcurrentHashMap.newKeySet();
    /**
     * Time and raw slot of each player's last click that passed the debounce, used by
     * onInventoryClick to drop clicks that follow too fast; cleared when the menu really closes.
     */
    private final Map<UUID, ClickData> lastClicks = new ConcurrentHashMap<>();
    /**
     * Window in ms within which a second click on the same slot is ignored; any click within 100
     * ms of the previous recorded one is ignored whatever its slot.
     */
    private static final long CLICK_COOLDOWN_MS = 200;
    /**
     * Rename requests waiting for the player's next chat message; onPlayerChat removes the entry
     * as it consumes it, so one request handles exactly one message.
     */
    private final Map<UUID, PendingInput> pendingInput = new ConcurrentHashMap<>();
    /**
     * Resolved sounds keyed by the lower-cased name as written in config, shared by all players
     * and kept by cleanupPlayer and shutdown.
     */
    private final Map<String, org.bukkit.Sound> soundCache = new ConcurrentHashMap<>();

    public HomeGUI(HorizonsHomes plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.homeManager = plugin.getHomeManager();
    }

    /**
     * Drops all four per-player entries at once; the shared sound cache is kept.
     */
    public void cleanupPlayer(UUID uuid) {
        sessions.remove(uuid);
        transitioning.remove(uuid);
        lastClicks.remove(uuid);
        pendingInput.remove(uuid);
    }

    /**
     * Closes the menu for each player with a session who is still online, then empties all
     * per-player maps. closeInventory fires onInventoryClose, which may remove entries from
     * sessions during this loop; a ConcurrentHashMap key set iterator does not throw on such
     * removals.
     */
    public void shutdown() {
        for (UUID uuid : sessions.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                player.closeInventory();
            }
        }
        sessions.clear();
        transitioning.clear();
        lastClicks.clear();
        pendingInput.clear();
    }

    /**
     * Marks an inventory as one of these menus: listeners test the holder with instanceof, and the
     * click handler dispatches on its type. The inventory is attached after creation because
     * Bukkit.createInventory needs the holder first.
     */
    private static class HomeGUIHolder implements InventoryHolder {
        private final GUIType type;
        private Inventory inventory;

        public HomeGUIHolder(GUIType type) {
            this.type = type;
        }

        public GUIType getType() {
            return type;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        public void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * One value per menu; each open method tags both its holder and its session with its own
     * value.
     */
    private enum GUIType {
        HOME_LIST,
        HOME_SETTINGS,
        ICON_SELECT,
        CONFIRM_DELETE,
        HOME_INFO
    }

    /**
     * Per-player state behind the open menu. home is set for every menu except the list; page and
     * itemSlots for the list and the icon picker; icons only for the icon picker, holding the
     * exact list that was drawn so click indexes match it.
     */
    private static class GUISession {
        final GUIType type;
        Home home;
        int page;
        List<Integer> itemSlots;
        List<IconEntry> icons;

        GUISession(GUIType type) {
            this.type = type;
        }
    }

    /**
     * One usable entry from the icon config. configString is the raw value compared with and saved
     * to the home; material is the base type, taken from the custom item when there is one;
     * customItem, when set, is cloned for display; customName and customLore override the default
     * templates.
     */
    private static class IconEntry {
        final String configString;
        final Material material;
        final ItemStack customItem;
        final String customName;
        final List<String> customLore;

        IconEntry(String configString, Material material, ItemStack customItem, String customName, List<String> customLore) {
            this.configString = configString;
            this.material = material;
            this.customItem = customItem;
            this.customName = customName;
            this.customLore = customLore;
        }
    }

    /**
     * Time in ms and raw slot of a click that passed the debounce.
     */
    private static class ClickData {
        final long time;
        final int slot;

        ClickData(long time, int slot) {
            this.time = time;
            this.slot = slot;
        }
    }

    /**
     * Kind of chat input awaited; onPlayerChat only acts on RENAME_HOME.
     */
    private enum PendingInputType {
        RENAME_HOME
    }

    /**
     * Home and kind of a chat input request; the Home object is the one later renamed in place and
     * shown again in settings.
     */
    private static class PendingInput {
        final Home home;
        final PendingInputType type;

        PendingInput(Home home, PendingInputType type) {
            this.home = home;
            this.type = type;
        }
    }

    /**
     * Fills placeholders in a config string and applies color codes. Home tokens are replaced
     * first, then player tokens, then PlaceholderAPI if enabled, so PlaceholderAPI sees text whose
     * own tokens are already filled. A null text gives an empty string; a null home or player
     * leaves that group's tokens as written.
     */
    private String process(String text, Player player, Home home) {
        if (text == null) return "";

        if (home != null) {
            String iconDisplay = formatIconName(home.getIconString());

            // The single coordinates are rounded with %.0f, so x = 12.6 shows as 13, while
            // {coords} uses the home's own formatting.
            text = text.replace("{home}", home.getName())
                .replace("{world}", home.getWorldName())
                .replace("{x}", String.format("%.0f", home.getX()))
                .replace("{y}", String.format("%.0f", home.getY()))
                .replace("{z}", String.format("%.0f", home.getZ()))
                .replace("{coords}", home.getFormattedCoords())
                .replace("{icon}", iconDisplay)
                .replace("{direction}", config.getDirection(home.getYaw()));

            // Without a creation time, {created} shows "Unbekannt".
            if (home.getCreatedAt() != null) {
                // Pattern gives day, month and four-digit year separated by dots, then 24-hour
                // time.
                text = text.replace("{created}", home.getCreatedAt().format(
                    DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")));
            } else {
                text = text.replace("{created}", "Unbekannt");
            }
        }

        if (player != null) {
            int count = homeManager.getHomeCount(player.getUniqueId());
            int max = config.getMaxHomes(player);
            // Integer.MAX_VALUE means no limit and is shown as the infinity sign; {remaining}
            // follows the same rule and is otherwise max - count, e.g. max 5 with 3 homes gives 2.
            String maxStr = max == Integer.MAX_VALUE ? "\u221E" : String.valueOf(max);

            text = text.replace("{player}", player.getName())
                .replace("{count}", String.valueOf(count))
                .replace("{max}", maxStr)
                .replace("{remaining}", max == Integer.MAX_VALUE ? "\u221E" : String.valueOf(max - count));

            if (plugin.isPlaceholderAPIEnabled()) {
                // A failure inside PlaceholderAPI is ignored, and the text keeps the replacements
                // already made.
                try {
                    text = PlaceholderAPI.setPlaceholders(player, text);
                } catch (Exception e) {
                }
            }
        }

        return ColorUtils.translate(text);
    }

    /**
     * Runs process on each line; a null lore yields an empty list, not null.
     */
    private List<String> processLore(List<String> lore, Player player, Home home) {
        List<String> result = new ArrayList<>();
        if (lore != null) {
            for (String line : lore) {
                result.add(process(line, player, home));
            }
        }
        return result;
    }

    /**
     * Builds a button from configPath.material, .name and .lore, using the fallbacks for absent
     * keys. The material string is first tried as a custom item id, then as a Material name in any
     * case; a name Material.valueOf rejects uses fallbackMat. If the configured lore is empty,
     * fallbackLore is used, and if that is null too the item gets no lore.
     */
    private ItemStack createGuiItem(String configPath, Material fallbackMat, String fallbackName, List<String> fallbackLore, Player player, Home home) {
        String matStr = config.getGuiConfig().getString(configPath + ".material", fallbackMat.name());
        String name = config.getGuiConfig().getString(configPath + ".name", fallbackName);
        List<String> lore = config.getGuiConfig().getStringList(configPath + ".lore");

        // getStringList returns an empty list for a missing key, so emptiness is the test for not
        // configured.
        if (lore.isEmpty() && fallbackLore != null) {
            lore = fallbackLore;
        }

        ItemStack item = CustomItemSupport.getCustomItem(matStr);
        if (item == null) {
            try {
                item = new ItemStack(Material.valueOf(matStr.toUpperCase()));
            } catch (Exception e) {
                item = new ItemStack(fallbackMat);
            }
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(process(name, player, home));
            if (lore != null && !lore.isEmpty()) {
                meta.setLore(processLore(lore, player, home));
            }
            // Attribute lines are hidden so tools or weapons used as buttons show only the
            // configured text.
            meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Same styling as createGuiItem, but material, name and lore are given directly instead of
     * read from config.
     */
    private ItemStack createSimpleItem(Material material, String name, List<String> lore, Player player, Home home) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(process(name, player, home));
            if (lore != null && !lore.isEmpty()) {
                meta.setLore(processLore(lore, player, home));
            }
            meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Puts one filler item, read from bgPath.material with gray glass pane as default, into every
     * slot; callers then place their buttons over it. The single-space name keeps the tooltip
     * blank. onInventoryClick ignores clicks on any stained glass pane, so with such a filler a
     * background slot never reaches a handler.
     */
    private void fillBackground(Inventory inv, String bgPath) {
        String matStr = config.getGuiConfig().getString(bgPath + ".material", "GRAY_STAINED_GLASS_PANE");
        ItemStack filler = CustomItemSupport.getCustomItem(matStr);
        if (filler == null) {
            try {
                filler = new ItemStack(Material.valueOf(matStr.toUpperCase()));
            } catch (Exception e) {
                filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            }
        }

        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES);
            filler.setItemMeta(meta);
        }

        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }
    }

    /**
     * Open methods and click handlers call this with the same path, so a button's position and its
     * click test match.
     */
    private int getSlot(String path, int fallback) {
        return config.getGuiConfig().getInt(path, fallback);
    }

    /**
     * Rounds the configured size down to whole rows of 9 and clamps it to 9..54, since chest
     * inventories take a multiple of 9 up to six rows; e.g. 30 becomes 27, 60 becomes 54 and 5
     * becomes 9.
     */
    private int getSize(String path, int fallback) {
        int size = config.getGuiConfig().getInt(path, fallback);
        return Math.min(54, Math.max(9, (size / 9) * 9));
    }

    /**
     * Returns the raw title; callers pass it through process.
     */
    private String getTitle(String path, String fallback) {
        return config.getGuiConfig().getString(path, fallback);
    }

    /**
     * Opens the first page with the open sound.
     */
    public void openHomeList(Player player) {
        openHomeList(player, 0, true);
    }

    /**
     * Opens the given page with the open sound; an out-of-range page is clamped by the
     * three-argument overload.
     */
    public void openHomeList(Player player, int page) {
        openHomeList(player, page, true);
    }

    /**
     * Draws one page of the player's homes with info, navigation and close buttons, stores a
     * HOME_LIST session with the clamped page and slot layout, then opens it. With playOpenSound
     * false the click sound plays instead, as used when paging or returning from another menu.
     */
    public void openHomeList(Player player, int page, boolean playOpenSound) {
        HomeGUIHolder holder = new HomeGUIHolder(GUIType.HOME_LIST);
        List<Home> homes = homeManager.getHomes(player.getUniqueId());

        String title = process(getTitle("home-list.title", "&6&lDeine Homes &7({count}/{max})"), player, null);
        int size = getSize("home-list.size", 54);
        Inventory inv = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inv);

        fillBackground(inv, "home-list.background");

        List<Integer> itemSlots = config.getGuiConfig().getIntegerList("home-list.item-slots");
        if (itemSlots.isEmpty()) {
            // Default layout: the 28 inner slots of a six-row chest, rows 1 to 4 and columns 1 to
            // 7.
            itemSlots = Arrays.asList(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43);
        }

        int itemsPerPage = itemSlots.size();
        // The page count is at least 1 even with no homes, and the requested page is clamped to
        // 0..totalPages-1; e.g. 30 homes on 28 slots give 2 pages, so page 5 becomes page 1, which
        // shows homes 28 and 29.
        int totalPages = Math.max(1, (int) Math.ceil((double) homes.size() / itemsPerPage));
        page = Math.max(0, Math.min(page, totalPages - 1));

        int startIdx = page * itemsPerPage;
        int endIdx = Math.min(startIdx + itemsPerPage, homes.size());

        for (int i = startIdx, slotIdx = 0; i < endIdx && slotIdx < itemSlots.size(); i++, slotIdx++) {
            Home home = homes.get(i);
            int slot = itemSlots.get(slotIdx);
            // Slots outside the inventory are skipped so setItem only gets indexes the inventory
            // has.
            if (slot < size) {
                inv.setItem(slot, createHomeItem(home, player));
            }
        }

        int infoSlot = getSlot("home-list.info.slot", 4);
        inv.setItem(infoSlot, createGuiItem("home-list.info",
            Material.BOOK,
            "&e&lHome-Info",
            Arrays.asList(
                "",
                "&7Spieler: &f{player}",
                "&7Homes: &f{count}&7/&f{max}",
                "",
                "&7Erstelle Homes mit &e/sethome"
            ),
            player, null));

        int prevSlot = getSlot("home-list.navigation.previous.slot", 45);
        int nextSlot = getSlot("home-list.navigation.next.slot", 53);

        // The arrows appear only when such a page exists; otherwise their slots keep the
        // background.
        if (page > 0) {
            inv.setItem(prevSlot, createGuiItem("home-list.navigation.previous",
                Material.ARROW,
                "&e\u25C4 Vorherige Seite",
                null, player, null));
        }

        if (page < totalPages - 1) {
            inv.setItem(nextSlot, createGuiItem("home-list.navigation.next",
                Material.ARROW,
                "&eN\u00E4chste Seite \u25BA",
                null, player, null));
        }

        int closeSlot = getSlot("home-list.close.slot", 49);
        inv.setItem(closeSlot, createGuiItem("home-list.close",
            Material.BARRIER,
            "&c&lSchlie\u00DFen",
            null, player, null));

        // The session is stored before openInventory so it is in place when clicks on the new
        // inventory arrive.
        GUISession session = new GUISession(GUIType.HOME_LIST);
        session.page = page;
        session.itemSlots = itemSlots;
        sessions.put(player.getUniqueId(), session);

        player.openInventory(inv);

        if (playOpenSound) {
            playConfigSound(player, "home-list.open-sound", "BLOCK_CHEST_OPEN");
        } else {
            playConfigSound(player, "home-list.click-sound", "UI_BUTTON_CLICK");
        }
    }

    /**
     * Only the home's Material is shown. For a custom default icon, only its base type is used,
     * not its meta. A null or AIR icon uses home-list.default-icon, a custom item id or a
     * material name, else RED_BED.
     */
    private ItemStack createHomeItem(Home home, Player player) {
        Material iconMat = home.getIcon();
        if (iconMat == null || iconMat == Material.AIR) {
            String defIcon = config.getGuiConfig().getString("home-list.default-icon", "RED_BED");
            ItemStack custom = CustomItemSupport.getCustomItem(defIcon);
            iconMat = custom != null ? custom.getType() : Material.matchMaterial(defIcon);
            if (iconMat == null) iconMat = Material.RED_BED;
        }

        // Name and lore templates are filled per home through process, so {home}, {world} and
        // {coords} refer to this home.
        String name = config.getGuiConfig().getString("home-list.item.name", "&a&l{home}");
        List<String> lore = config.getGuiConfig().getStringList("home-list.item.lore");

        if (lore.isEmpty()) {
            // The default lore names the four click actions handleHomeListClick maps: left
            // teleports, right opens settings, shift-left asks to delete, shift-right shows info.
            lore = Arrays.asList(
                "",
                "&7Welt: &f{world}",
                "&7Position: &f{coords}",
                "",
                "&a\u25BA Linksklick: &7Teleportieren",
                "&e\u25BA Rechtsklick: &7Einstellungen",
                "&c\u25BA Shift+Links: &7L\u00F6schen",
                "&b\u25BA Shift+Rechts: &7Info"
            );
        }

        return createSimpleItem(iconMat, name, lore, player, home);
    }

    /**
     * Shows the settings menu for one home with teleport, change-icon, rename, delete and back
     * buttons, and stores a HOME_SETTINGS session holding that Home. handleHomeSettingsClick reads
     * the same five slot keys to tell the buttons apart.
     */
    public void openHomeSettings(Player player, Home home, boolean playOpenSound) {
        HomeGUIHolder holder = new HomeGUIHolder(GUIType.HOME_SETTINGS);

        String title = process(getTitle("home-settings.title", "&6&lHome: &e{home}"), player, home);
        int size = getSize("home-settings.size", 27);
        Inventory inv = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inv);

        fillBackground(inv, "home-settings.background");

        int tpSlot = getSlot("home-settings.teleport.slot", 10);
        inv.setItem(tpSlot, createGuiItem("home-settings.teleport",
            Material.ENDER_PEARL,
            "&a&lTeleportieren",
            Arrays.asList(
                "",
                "&7Teleportiere dich zu diesem Home",
                "",
                "&e\u25BA Klicke zum Teleportieren"
            ),
            player, home));

        int iconSlot = getSlot("home-settings.change-icon.slot", 12);
        inv.setItem(iconSlot, createGuiItem("home-settings.change-icon",
            Material.PAINTING,
            "&e&lIcon \u00E4ndern",
            Arrays.asList(
                "",
                "&7Aktuelles Icon: &f{icon}",
                "",
                "&e\u25BA Klicke zum \u00C4ndern"
            ),
            player, home));

        int renameSlot = getSlot("home-settings.rename.slot", 14);
        inv.setItem(renameSlot, createGuiItem("home-settings.rename",
            Material.NAME_TAG,
            "&6&lUmbenennen",
            Arrays.asList(
                "",
                "&7Aktueller Name: &f{home}",
                "",
                "&e\u25BA Klicke zum Umbenennen"
            ),
            player, home));

        int deleteSlot = getSlot("home-settings.delete.slot", 16);
        inv.setItem(deleteSlot, createGuiItem("home-settings.delete",
            Material.TNT,
            "&c&lHome l\u00F6schen",
            Arrays.asList(
                "",
                "&cAchtung: Diese Aktion kann",
                "&cnicht r\u00FCckg\u00E4ngig gemacht werden!",
                "",
                "&e\u25BA Klicke zum L\u00F6schen"
            ),
            player, home));

        int backSlot = getSlot("home-settings.back.slot", 22);
        inv.setItem(backSlot, createGuiItem("home-settings.back",
            Material.ARROW,
            "&e\u25C4 Zur\u00FCck",
            null, player, home));

        GUISession session = new GUISession(GUIType.HOME_SETTINGS);
        session.home = home;
        sessions.put(player.getUniqueId(), session);

        player.openInventory(inv);

        if (playOpenSound) {
            playConfigSound(player, "home-settings.open-sound", "BLOCK_CHEST_OPEN");
        } else {
            playConfigSound(player, "home-settings.click-sound", "UI_BUTTON_CLICK");
        }
    }

    /**
     * Shows one page of the configured icons for a home, marking the one in use, plus a
     * current-icon display, paging arrows and a back button. The icon list is rebuilt from config
     * on each open and stored in the session, so clicks are resolved against exactly what was
     * drawn.
     */
    public void openIconSelect(Player player, Home home, int page, boolean playOpenSound) {
        HomeGUIHolder holder = new HomeGUIHolder(GUIType.ICON_SELECT);

        String title = process(getTitle("icon-select.title", "&6&lIcon w\u00E4hlen"), player, home);
        int size = getSize("icon-select.size", 54);
        Inventory inv = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inv);

        fillBackground(inv, "icon-select.background");

        List<ConfigManager.IconConfig> iconConfigs = config.getIconConfigs();
        List<IconEntry> icons = new ArrayList<>();

        for (ConfigManager.IconConfig iconConfig : iconConfigs) {
            String iconStr = iconConfig.material;
            ItemStack customItem = CustomItemSupport.getCustomItem(iconStr);
            // A value naming a custom item keeps that item for display and its base type as
            // material; otherwise it must be a Material name. Entries matching neither are left
            // out, so later indexes count only usable entries.
            if (customItem != null) {
                icons.add(new IconEntry(iconStr, customItem.getType(), customItem, iconConfig.name, iconConfig.lore));
            } else {
                try {
                    Material mat = Material.valueOf(iconStr.toUpperCase());
                    icons.add(new IconEntry(iconStr, mat, null, iconConfig.name, iconConfig.lore));
                } catch (Exception e) {
                }
            }
        }

        List<Integer> itemSlots = config.getGuiConfig().getIntegerList("icon-select.item-slots");
        if (itemSlots.isEmpty()) {
            itemSlots = new ArrayList<>();
            // Default layout: rows 1 to 4 of a six-row chest with all nine columns, slots 9 to 44.
            for (int row = 1; row <= 4; row++) {
                for (int col = 0; col < 9; col++) {
                    itemSlots.add(row * 9 + col);
                }
            }
        }

        int iconsPerPage = itemSlots.size();
        int totalPages = Math.max(1, (int) Math.ceil((double) icons.size() / iconsPerPage));
        // Same clamping as the home list: at least one page, and the requested page is limited to
        // the last one.
        page = Math.max(0, Math.min(page, totalPages - 1));

        int startIdx = page * iconsPerPage;
        int endIdx = Math.min(startIdx + iconsPerPage, icons.size());

        String defaultNormalName = config.getGuiConfig().getString("icon-select.icon-item.name", "&e{icon_name}");
        List<String> defaultNormalLore = config.getGuiConfig().getStringList("icon-select.icon-item.lore");
        if (defaultNormalLore.isEmpty()) {
            defaultNormalLore = Arrays.asList("", "&e\u25BA Klicke zum Ausw\u00E4hlen");
        }
        String defaultSelectedName = config.getGuiConfig().getString("icon-select.icon-item.selected-name", "&a&l{icon_name} &7(Ausgew\u00E4hlt)");
        List<String> defaultSelectedLore = config.getGuiConfig().getStringList("icon-select.icon-item.selected-lore");
        if (defaultSelectedLore.isEmpty()) {
            defaultSelectedLore = Arrays.asList("", "&aDies ist dein aktuelles Icon");
        }

        // For icons with their own lore, only the last line of the default lore is appended as the
        // click hint.
        String selectHint = defaultNormalLore.size() > 0 ? defaultNormalLore.get(defaultNormalLore.size() - 1) : "&e\u25BA Klicke zum Ausw\u00E4hlen";
        String selectedHint = defaultSelectedLore.size() > 0 ? defaultSelectedLore.get(defaultSelectedLore.size() - 1) : "&aDies ist dein aktuelles Icon";
        String selectedSuffix = " &7(Ausgew\u00E4hlt)";
        // The selected suffix is whatever follows {icon_name} in the selected-name template; with
        // the default template that is the space and gray marker. It is appended to custom names
        // so they show the same marker.
        if (defaultSelectedName.contains("{icon_name}")) {
            selectedSuffix = defaultSelectedName.substring(defaultSelectedName.indexOf("{icon_name}") + "{icon_name}".length());
        }

        for (int i = startIdx, slotIdx = 0; i < endIdx && slotIdx < itemSlots.size(); i++, slotIdx++) {
            IconEntry iconEntry = icons.get(i);
            int slot = itemSlots.get(slotIdx);
            if (slot < size) {
                // An entry counts as selected when its config string equals the home's, or when
                // its material equals the home's material, so several entries sharing a base type
                // can all show as selected.
                boolean selected = iconEntry.configString.equals(home.getIconString()) ||
                    (iconEntry.material == home.getIcon());

                String iconName;
                // A custom name wins; otherwise the name is derived from the config string, e.g.
                // RED_BED becomes Red Bed.
                if (iconEntry.customName != null && !iconEntry.customName.isEmpty()) {
                    iconName = iconEntry.customName;
                } else {
                    iconName = formatIconName(iconEntry.configString);
                }

                String displayName;
                if (selected) {
                    if (iconEntry.customName != null && !iconEntry.customName.isEmpty()) {
                        displayName = iconEntry.customName + selectedSuffix;
                    } else {
                        displayName = defaultSelectedName.replace("{icon_name}", iconName);
                    }
                } else {
                    if (iconEntry.customName != null && !iconEntry.customName.isEmpty()) {
                        displayName = iconEntry.customName;
                    } else {
                        displayName = defaultNormalName.replace("{icon_name}", iconName);
                    }
                }

                List<String> lore = new ArrayList<>();
                // Custom lore gets a blank line and the hint; default lore lines get {icon_name}
                // filled here, and process fills the remaining placeholders later.
                if (iconEntry.customLore != null && !iconEntry.customLore.isEmpty()) {
                    lore.addAll(iconEntry.customLore);
                    if (selected) {
                        lore.add("");
                        lore.add(selectedHint);
                    } else {
                        lore.add("");
                        lore.add(selectHint);
                    }
                } else {
                    List<String> defaultLore = selected ? defaultSelectedLore : defaultNormalLore;
                    for (String line : defaultLore) {
                        lore.add(line.replace("{icon_name}", iconName));
                    }
                }

                ItemStack item;
                if (iconEntry.customItem != null) {
                    // The custom item is cloned so setting its meta here leaves the stack held by
                    // the IconEntry untouched.
                    item = iconEntry.customItem.clone();
                } else {
                    item = new ItemStack(iconEntry.material);
                }

                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(process(displayName, player, home));
                    meta.setLore(processLore(lore, player, home));
                    meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES);

                    if (selected) {
                        // The enchantment only adds the glint to the selected icon; HIDE_ENCHANTS
                        // keeps its name out of the tooltip.
                        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                        meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ENCHANTS);
                    }
                    item.setItemMeta(meta);
                }
                inv.setItem(slot, item);
            }
        }

        int currentSlot = getSlot("icon-select.current-icon.slot", 4);
        // A null icon falls back to red bed as the default material; a material set in config
        // still overrides it.
        Material currentIcon = home.getIcon() != null ? home.getIcon() : Material.RED_BED;
        inv.setItem(currentSlot, createGuiItem("icon-select.current-icon",
            currentIcon,
            "&6&lAktuelles Icon",
            Arrays.asList(
                "",
                "&7Home: &f{home}",
                "&7Icon: &f{icon}"
            ),
            player, home));

        // handleIconSelectClick reads these three slots again from the same keys.
        int prevSlot = getSlot("icon-select.navigation.previous.slot", 45);
        int nextSlot = getSlot("icon-select.navigation.next.slot", 53);
        int backSlot = getSlot("icon-select.back.slot", 49);

        if (page > 0) {
            inv.setItem(prevSlot, createGuiItem("icon-select.navigation.previous",
                Material.ARROW,
                "&e\u25C4 Vorherige Seite",
                null, player, home));
        }
        if (page < totalPages - 1) {
            inv.setItem(nextSlot, createGuiItem("icon-select.navigation.next",
                Material.ARROW,
                "&eN\u00E4chste Seite \u25BA",
                null, player, home));
        }

        inv.setItem(backSlot, createGuiItem("icon-select.back",
            Material.ARROW,
            "&e\u25C4 Zur\u00FCck",
            null, player, home));

        GUISession session = new GUISession(GUIType.ICON_SELECT);
        session.home = home;
        session.page = page;
        session.itemSlots = itemSlots;
        session.icons = icons;
        sessions.put(player.getUniqueId(), session);

        player.openInventory(inv);

        if (playOpenSound) {
            playConfigSound(player, "icon-select.open-sound", "UI_BUTTON_CLICK");
        } else {
            playConfigSound(player, "icon-select.click-sound", "UI_BUTTON_CLICK");
        }
    }

    /**
     * Shows a confirmation for deleting one home with info, confirm and cancel items, and stores a
     * CONFIRM_DELETE session; handleConfirmDeleteClick deletes only from the confirm slot.
     */
    public void openConfirmDelete(Player player, Home home) {
        HomeGUIHolder holder = new HomeGUIHolder(GUIType.CONFIRM_DELETE);

        String title = process(getTitle("confirm-delete.title", "&c&lHome l\u00F6schen?"), player, home);
        int size = getSize("confirm-delete.size", 27);
        Inventory inv = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inv);

        fillBackground(inv, "confirm-delete.background");

        int infoSlot = getSlot("confirm-delete.info.slot", 4);
        Material infoMat = home.getIcon() != null ? home.getIcon() : Material.RED_BED;
        inv.setItem(infoSlot, createGuiItem("confirm-delete.info",
            infoMat,
            "&c&l\u26A0 {home} \u26A0",
            Arrays.asList(
                "",
                "&7Welt: &f{world}",
                "&7Position: &f{coords}",
                "",
                "&c&lDiese Aktion kann nicht",
                "&c&lr\u00FCckg\u00E4ngig gemacht werden!"
            ),
            player, home));

        int confirmSlot = getSlot("confirm-delete.confirm.slot", 11);
        inv.setItem(confirmSlot, createGuiItem("confirm-delete.confirm",
            Material.LIME_WOOL,
            "&a&lJa, l\u00F6schen",
            Arrays.asList(
                "",
                "&7Home &e{home} &7wird",
                "&7unwiderruflich gel\u00F6scht!",
                "",
                "&a\u25BA Klicke zum Best\u00E4tigen"
            ),
            player, home));

        int cancelSlot = getSlot("confirm-delete.cancel.slot", 15);
        inv.setItem(cancelSlot, createGuiItem("confirm-delete.cancel",
            Material.RED_WOOL,
            "&c&lAbbrechen",
            Arrays.asList(
                "",
                "&7Zur\u00FCck zur \u00DCbersicht"
            ),
            player, home));

        GUISession session = new GUISession(GUIType.CONFIRM_DELETE);
        session.home = home;
        sessions.put(player.getUniqueId(), session);

        player.openInventory(inv);
        playConfigSound(player, "confirm-delete.open-sound", "BLOCK_NOTE_BLOCK_BASS");
    }

    /**
     * Shows read-only details of one home: icon, position with facing, creation time and safety
     * state, plus a back button, and stores a HOME_INFO session. Only the back slot reacts to
     * clicks.
     */
    public void openHomeInfo(Player player, Home home) {
        HomeGUIHolder holder = new HomeGUIHolder(GUIType.HOME_INFO);

        String title = process(getTitle("home-info.title", "&b&lHome-Info: &e{home}"), player, home);
        int size = getSize("home-info.size", 27);
        Inventory inv = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inv);

        fillBackground(inv, "home-info.background");

        // These keys use a dash form such as back-slot rather than back.slot; handleHomeInfoClick
        // reads the same back-slot key.
        int iconSlot = getSlot("home-info.icon-slot", 4);
        int posSlot = getSlot("home-info.position-slot", 11);
        int timeSlot = getSlot("home-info.time-slot", 13);
        int safeSlot = getSlot("home-info.safety-slot", 15);
        int backSlot = getSlot("home-info.back-slot", 22);

        Material iconMat = home.getIcon() != null ? home.getIcon() : Material.RED_BED;
        inv.setItem(iconSlot, createGuiItem("home-info.icon",
            iconMat,
            "&6&l{home}",
            null, player, home));

        inv.setItem(posSlot, createGuiItem("home-info.position",
            Material.COMPASS,
            "&e&lPosition",
            Arrays.asList(
                "",
                "&7Welt: &f{world}",
                "&7X: &f{x}",
                "&7Y: &f{y}",
                "&7Z: &f{z}",
                "",
                "&7Blickrichtung: &f{direction}"
            ),
            player, home));

        inv.setItem(timeSlot, createGuiItem("home-info.time",
            Material.CLOCK,
            "&e&lErstellt",
            Arrays.asList(
                "",
                "&7Datum: &f{created}"
            ),
            player, home));

        boolean safe = home.isSafe();
        Material safeMat = safe ? Material.LIME_DYE : Material.RED_DYE;
        String safeName = safe ? "&a&lSicher" : "&c&lUnsicher";
        List<String> safeLore = safe ?
            Arrays.asList("", "&7Dieser Ort ist sicher", "&7zum Teleportieren.") :
            Arrays.asList("", "&cAchtung! Dieser Ort", "&ck\u00F6nnte gef\u00E4hrlich sein!");

        // The safety item reads a separate config section per state, so safe and unsafe can each
        // set their own material, name and lore.
        String safetyConfigPath = safe ? "home-info.safety-safe" : "home-info.safety-unsafe";
        inv.setItem(safeSlot, createGuiItem(safetyConfigPath, safeMat, safeName, safeLore, player, home));

        inv.setItem(backSlot, createGuiItem("home-info.back",
            Material.ARROW,
            "&e\u25C4 Zur\u00FCck",
            null, player, home));

        GUISession session = new GUISession(GUIType.HOME_INFO);
        session.home = home;
        sessions.put(player.getUniqueId(), session);

        player.openInventory(inv);
        playConfigSound(player, "home-info.open-sound", "BLOCK_CHEST_OPEN");
    }

    /**
     * Runs at LOWEST priority, even for events already cancelled, and cancels each player click on
     * one of these menus first, so no item moves in or out whatever happens below. A click that
     * passes the checks puts the player in transitioning before dispatch; each rejecting branch
     * removes the entry at once, and after dispatch a task removes it three ticks later, so menu
     * swaps done by the handler do not end the session.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (!(event.getInventory().getHolder() instanceof HomeGUIHolder)) return;

        event.setCancelled(true);
        event.setResult(Event.Result.DENY);

        Player player = (Player) event.getWhoClicked();
        UUID playerId = player.getUniqueId();
        // Raw slots below the top inventory's size equal that inventory's slot indexes; the
        // top-inventory check below rejects all other clicks, so slot can be compared with
        // configured slot numbers.
        int slot = event.getRawSlot();

        // Clicks during the three ticks after a dispatched click are dropped, which also stops a
        // second action while a new menu is opening.
        if (transitioning.contains(playerId)) return;

        long now = System.currentTimeMillis();
        ClickData lastClick = lastClicks.get(playerId);
        if (lastClick != null) {
            long timeDiff = now - lastClick.time;
            // Any click within 100 ms of the last recorded one is dropped, and so is a click on
            // the same slot within CLICK_COOLDOWN_MS. E.g. slot 13 at 0 ms, then slot 13 at 150 ms
            // is dropped while slot 14 at 150 ms passes. Only clicks that pass update the record.
            if (timeDiff < 100) {
                return;
            }
            if (lastClick.slot == slot && timeDiff < CLICK_COOLDOWN_MS) {
                return;
            }
        }
        lastClicks.put(playerId, new ClickData(now, slot));

        transitioning.add(playerId);

        GUISession session = sessions.get(playerId);

        // Click types that could move, swap or drop items are refused; shift-clicks only have a
        // meaning in the home list, where they open delete or info.
        switch (event.getClick()) {
            case CREATIVE:
            case SWAP_OFFHAND:
            case DOUBLE_CLICK:
            case NUMBER_KEY:
            case DROP:
            case CONTROL_DROP:
                transitioning.remove(playerId);
                return;
            case SHIFT_LEFT:
            case SHIFT_RIGHT:
                if (session == null || session.type != GUIType.HOME_LIST) {
                    transitioning.remove(playerId);
                    return;
                }
                break;
            default:
                break;
        }

        // A click made while holding an item on the cursor is refused.
        if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
            transitioning.remove(playerId);
            return;
        }

        if (session == null) {
            transitioning.remove(playerId);
            return;
        }

        // Only clicks in the top inventory count; clicks in the player's own inventory below are
        // refused.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) {
            transitioning.remove(playerId);
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) {
            transitioning.remove(playerId);
            return;
        }

        // Background panes of any color are not buttons.
        if (clicked.getType().name().contains("STAINED_GLASS_PANE")) {
            transitioning.remove(playerId);
            return;
        }

        HomeGUIHolder holder = (HomeGUIHolder) event.getInventory().getHolder();

        try {
            // Dispatch uses the holder type of the clicked inventory, not the type stored in the
            // session.
            switch (holder.getType()) {
                case HOME_LIST:
                    handleHomeListClick(player, session, slot, event.getClick());
                    break;
                case HOME_SETTINGS:
                    handleHomeSettingsClick(player, session, slot);
                    break;
                case ICON_SELECT:
                    handleIconSelectClick(player, session, slot, clicked);
                    break;
                case CONFIRM_DELETE:
                    handleConfirmDeleteClick(player, session, slot);
                    break;
                case HOME_INFO:
                    handleHomeInfoClick(player, session, slot);
                    break;
            }
        } finally {
            // Scheduled in finally so the player leaves transitioning even when a handler throws;
            // buttons that close the GUI have already removed the entry so their close ends the
            // session.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                transitioning.remove(playerId);
            }, 3L);
        }
    }

    /**
     * Drags spread items across slots, so any drag on one of these menus is refused.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof HomeGUIHolder) {
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Blocks hoppers and other containers from moving items into or out of these inventories.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        if (event.getDestination().getHolder() instanceof HomeGUIHolder ||
            event.getSource().getHolder() instanceof HomeGUIHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * While a player has a session, item pickups are cancelled, so nothing lands in the inventory
     * under an open menu.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onPlayerPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        if (sessions.containsKey(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Dropping items is cancelled for players with a session.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        if (sessions.containsKey(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Creative-mode inventory actions on these menus are refused.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onCreativeInventory(org.bukkit.event.inventory.InventoryCreativeEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (event.getInventory().getHolder() instanceof HomeGUIHolder) {
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Ends the session and click record when a menu really closes. pendingInput is not touched, so
     * a rename request outlives the closed menu.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();

        if (transitioning.contains(player.getUniqueId())) return;

        sessions.remove(player.getUniqueId());
        lastClicks.remove(player.getUniqueId());
    }

    /**
     * Runs off the main thread. remove both reads and clears the pending request, so only the next
     * message after the rename button is used, and that message is cancelled so it is not
     * broadcast. Messaging and reopening the menu are handed to the main thread with runTask,
     * because the Bukkit inventory API must not be used from the async chat thread.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PendingInput pending = pendingInput.remove(player.getUniqueId());
        if (pending == null) return;

        event.setCancelled(true);

        String input = event.getMessage().trim();

        // A configured cancel word returns to the settings menu without renaming.
        if (config.isCancelWord(input)) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                config.sendMessage(player, "gui.input-cancelled");
                openHomeSettings(player, pending.home, false);
            });
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> {
            if (pending.type == PendingInputType.RENAME_HOME) {
                handleRenameInput(player, pending, input);
            }
        });
    }

    /**
     * Validates the new name, charges the rename cost if economy applies, renames through
     * HomeManager and reopens the settings menu on every path. Checks run as length, characters,
     * duplicate, balance, so an over-long name is reported as too long even if it also has bad
     * characters; e.g. "my home" fails the character rule, and an empty message does too because
     * the pattern needs at least one character.
     */
    private void handleRenameInput(Player player, PendingInput pending, String newName) {
        Home home = pending.home;
        String oldName = home.getName();

        // The limit and the {max} value sent are both 32 and must be changed together.
        if (newName.length() > 32) {
            config.sendMessage(player, "home.name-too-long", "{max}", "32");
            openHomeSettings(player, home, false);
            return;
        }

        // Letters, digits, underscore and dash only, at least one character.
        if (!newName.matches("[a-zA-Z0-9_-]+")) {
            config.sendMessage(player, "home.name-invalid-chars");
            openHomeSettings(player, home, false);
            return;
        }

        if (homeManager.homeExists(player.getUniqueId(), newName)) {
            config.sendMessage(player, "home.already-exists", "{home}", newName);
            openHomeSettings(player, home, false);
            return;
        }

        // chargedCost records what was actually taken, so a failed rename refunds exactly that
        // amount.
        double chargedCost = 0;
        EconomyProvider economy = plugin.getEconomyManager().getDefaultProvider();

        // Nothing is charged when economy is off, the player may bypass it, or the cost is zero or
        // less.
        if (config.isEconomyEnabled() && !config.canBypassEconomy(player)) {
            double cost = config.getRenameCost();
            if (cost > 0) {
                if (!economy.hasBalance(player, cost)) {
                    config.sendMessage(player, "economy.not-enough-money", "{cost}", economy.format(cost));
                    openHomeSettings(player, home, false);
                    return;
                }
                // Money is taken before the rename, so the failure branch below refunds it.
                economy.withdraw(player, cost);
                chargedCost = cost;
                config.sendMessage(player, "economy.charged", "{cost}", economy.format(cost));
            }
        }

        if (homeManager.renameHome(player.getUniqueId(), oldName, newName)) {
            // The in-memory Home is renamed too, since the reopened settings menu and its session
            // use this object.
            home.setName(newName);
            config.sendMessage(player, "home.renamed", "{old}", oldName, "{new}", newName);
            playSound(player, "ENTITY_PLAYER_LEVELUP");
            openHomeSettings(player, home, false);
        } else {
            if (chargedCost > 0) {
                economy.deposit(player, chargedCost);
            }
            config.sendMessage(player, "home.rename-failed");
            openHomeSettings(player, home, false);
        }
    }

    /**
     * Plays the click sound for any dispatched click, then tests close, previous, next and home
     * slots in that order, so a slot configured both as a button and as a home slot acts as the
     * button.
     */
    private void handleHomeListClick(Player player, GUISession session, int slot, ClickType click) {
        playConfigSound(player, "home-list.click-sound", "UI_BUTTON_CLICK");

        int closeSlot = getSlot("home-list.close.slot", 49);
        int prevSlot = getSlot("home-list.navigation.previous.slot", 45);
        int nextSlot = getSlot("home-list.navigation.next.slot", 53);

        if (slot == closeSlot) {
            // Removed before closing so onInventoryClose ends the session instead of keeping it.
            transitioning.remove(player.getUniqueId());
            player.closeInventory();
            return;
        }

        // The page check makes a click on the previous slot of the first page, where no arrow is
        // drawn, do nothing.
        if (slot == prevSlot && session.page > 0) {
            openHomeList(player, session.page - 1, false);
            return;
        }

        // openHomeList clamps the page, so a next click on the last page just redraws the same
        // page.
        if (slot == nextSlot) {
            openHomeList(player, session.page + 1, false);
            return;
        }

        if (session.itemSlots != null && session.itemSlots.contains(slot)) {
            int slotIndex = session.itemSlots.indexOf(slot);
            // Maps the slot back to a home, e.g. page 1 with 28 slots and the third slot (index 2)
            // gives index 30. The list is read fresh and the index bounds-checked, so an empty
            // slot past the last home does nothing.
            int homeIndex = session.page * session.itemSlots.size() + slotIndex;
            List<Home> homes = homeManager.getHomes(player.getUniqueId());

            if (homeIndex < homes.size()) {
                Home home = homes.get(homeIndex);

                // Other click types, such as middle-click, fall through without action.
                switch (click) {
                    case SHIFT_LEFT:
                        openConfirmDelete(player, home);
                        break;
                    case SHIFT_RIGHT:
                        openHomeInfo(player, home);
                        break;
                    case LEFT:
                        // Teleport closes the GUI first, with transitioning cleared so the session
                        // ends.
                        transitioning.remove(player.getUniqueId());
                        player.closeInventory();
                        plugin.getTeleportManager().teleportToHome(player, home);
                        break;
                    case RIGHT:
                        openHomeSettings(player, home, true);
                        break;
                }
            }
        }
    }

    /**
     * Resolves the settings buttons from their config slots. Teleport and rename close the GUI
     * after clearing transitioning; the others replace it with another menu. A session without a
     * home returns to the list.
     */
    private void handleHomeSettingsClick(Player player, GUISession session, int slot) {
        playConfigSound(player, "home-settings.click-sound", "UI_BUTTON_CLICK");

        Home home = session.home;
        if (home == null) {
            openHomeList(player, 0, false);
            return;
        }

        int tpSlot = getSlot("home-settings.teleport.slot", 10);
        int iconSlot = getSlot("home-settings.change-icon.slot", 12);
        int renameSlot = getSlot("home-settings.rename.slot", 14);
        int deleteSlot = getSlot("home-settings.delete.slot", 16);
        int backSlot = getSlot("home-settings.back.slot", 22);

        if (slot == tpSlot) {
            transitioning.remove(player.getUniqueId());
            player.closeInventory();
            plugin.getTeleportManager().teleportToHome(player, home);
        }
        else if (slot == iconSlot) {
            openIconSelect(player, home, 0, true);
        }
        else if (slot == renameSlot) {
            transitioning.remove(player.getUniqueId());
            player.closeInventory();
            // Stored after the GUI closes; onPlayerChat picks it up with the next chat message.
            pendingInput.put(player.getUniqueId(), new PendingInput(home, PendingInputType.RENAME_HOME));
            config.sendMessage(player, "gui.enter-new-name");
            config.sendMessage(player, "gui.type-cancel");
        }
        else if (slot == deleteSlot) {
            openConfirmDelete(player, home);
        }
        else if (slot == backSlot) {
            openHomeList(player, 0, false);
        }
    }

    /**
     * Handles back and paging first, then maps an icon slot into session.icons by page times slots
     * per page plus slot index, e.g. page 2 with 36 slots and index 0 gives 72. On success the
     * Home object changes too and settings reopens; on failure the picker stays open.
     */
    private void handleIconSelectClick(Player player, GUISession session, int slot, ItemStack clicked) {
        playConfigSound(player, "icon-select.click-sound", "UI_BUTTON_CLICK");

        Home home = session.home;
        if (home == null) {
            openHomeList(player, 0, false);
            return;
        }

        int prevSlot = getSlot("icon-select.navigation.previous.slot", 45);
        int nextSlot = getSlot("icon-select.navigation.next.slot", 53);
        int backSlot = getSlot("icon-select.back.slot", 49);

        if (slot == backSlot) {
            openHomeSettings(player, home, false);
            return;
        }

        if (slot == prevSlot && session.page > 0) {
            openIconSelect(player, home, session.page - 1, false);
            return;
        }

        // As in the home list, openIconSelect clamps the page, so next on the last page redraws
        // it.
        if (slot == nextSlot) {
            openIconSelect(player, home, session.page + 1, false);
            return;
        }

        if (session.itemSlots == null || !session.itemSlots.contains(slot)) {
            return;
        }

        int slotIndex = session.itemSlots.indexOf(slot);
        int iconsPerPage = session.itemSlots.size();
        int iconIndex = session.page * iconsPerPage + slotIndex;

        if (session.icons == null || iconIndex >= session.icons.size()) {
            return;
        }

        IconEntry iconEntry = session.icons.get(iconIndex);
        Material selectedIcon = iconEntry.material;
        String iconString = iconEntry.configString;

        // The store is updated first; the in-memory Home changes only once that reports success.
        if (homeManager.updateHomeIcon(player.getUniqueId(), home.getName(), selectedIcon, iconString)) {
            home.setIcon(selectedIcon, iconString);
            config.sendMessage(player, "gui.icon-changed", "{icon}", formatIconName(iconString));
            playSound(player, "ENTITY_PLAYER_LEVELUP");
            openHomeSettings(player, home, false);
        } else {
            config.sendMessage(player, "gui.icon-change-failed");
        }
    }

    /**
     * Confirm charges the delete cost if economy applies, deletes the home, refunds on failure and
     * returns to the list's first page; cancel returns without changes. Any other slot does
     * nothing.
     */
    private void handleConfirmDeleteClick(Player player, GUISession session, int slot) {
        Home home = session.home;
        if (home == null) {
            openHomeList(player, 0, false);
            return;
        }

        int confirmSlot = getSlot("confirm-delete.confirm.slot", 11);
        int cancelSlot = getSlot("confirm-delete.cancel.slot", 15);

        if (slot == confirmSlot) {
            double chargedCost = 0;
            EconomyProvider economy = plugin.getEconomyManager().getDefaultProvider();

            if (config.isEconomyEnabled() && !config.canBypassEconomy(player)) {
                double cost = config.getDeleteHomeCost();
                if (cost > 0) {
                    if (!economy.hasBalance(player, cost)) {
                        config.sendMessage(player, "economy.not-enough-money", "{cost}", economy.format(cost));
                        // Without enough money nothing is deleted and the list reopens.
                        openHomeList(player, 0, false);
                        return;
                    }
                    economy.withdraw(player, cost);
                    chargedCost = cost;
                    config.sendMessage(player, "economy.charged", "{cost}", economy.format(cost));
                }
            }

            // The break sound plays once any charge has gone through, before the delete result is
            // known.
            playSound(player, "ENTITY_ITEM_BREAK");

            // A false result means nothing was deleted, so the charged amount is deposited back.
            if (homeManager.deleteHome(player.getUniqueId(), home.getName())) {
                config.sendMessage(player, "home.deleted", "{home}", home.getName());
            } else {
                if (chargedCost > 0) {
                    economy.deposit(player, chargedCost);
                }
                config.sendMessage(player, "home.delete-failed");
            }
            openHomeList(player, 0, false);
        }
        else if (slot == cancelSlot) {
            playConfigSound(player, "confirm-delete.click-sound", "UI_BUTTON_CLICK");
            openHomeList(player, 0, false);
        }
    }

    /**
     * Only the back slot reacts; all other items are display only.
     */
    private void handleHomeInfoClick(Player player, GUISession session, int slot) {
        int backSlot = getSlot("home-info.back-slot", 22);

        if (slot == backSlot) {
            playConfigSound(player, "home-info.click-sound", "UI_BUTTON_CLICK");
            openHomeList(player, 0, false);
        }
    }

    /**
     * Turns a config sound name into a Sound, caching by the lower-cased name. A Minecraft key
     * such as block.chest.open matches directly; otherwise underscores and dots are stripped from
     * both sides and the registry scanned, so BLOCK_CHEST_OPEN becomes blockchestopen and matches
     * block.chest.open. A null or empty name gives null, and computeIfAbsent stores nothing for
     * null, so unknown names are scanned again on each call.
     */
    private org.bukkit.Sound resolveSound(String input) {
        if (input == null || input.isEmpty()) return null;
        return soundCache.computeIfAbsent(input.toLowerCase(), key -> {
            org.bukkit.Sound direct = Registry.SOUNDS.get(NamespacedKey.minecraft(key));
            if (direct != null) return direct;
            String normalized = key.replace("_", "").replace(".", "");
            for (org.bukkit.Sound sound : Registry.SOUNDS) {
                String soundNorm = sound.getKey().getKey().replace("_", "").replace(".", "");
                if (soundNorm.equals(normalized)) return sound;
            }
            return null;
        });
    }

    /**
     * Plays at the player's location with volume 0.5 and pitch 1; any exception during lookup or
     * playback is ignored, and an unresolved name plays nothing.
     */
    private void playSound(Player player, String soundName) {
        try {
            org.bukkit.Sound sound = resolveSound(soundName);
            if (sound != null) {
                player.playSound(player.getLocation(), sound, 0.5f, 1.0f);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The config value may name a sound in either form resolveSound accepts; the fallback applies
     * only when the key is absent.
     */
    private void playConfigSound(Player player, String configPath, String fallback) {
        String soundName = config.getGuiConfig().getString(configPath, fallback);
        playSound(player, soundName);
    }

    /**
     * Turns a stored icon string into a readable name by its prefix, checked in any case: hdb: or
     * headdb: gives a fixed head label followed by # and the id; itemsadder:ns:ruby_block gives
     * "Ruby Block (Ns)" and itemsadder:ruby gives "Ruby"; oraxen: adds a fixed label in brackets;
     * anything else is formatted as a material name.
     */
    private String formatIconName(String iconString) {
        if (iconString == null || iconString.isEmpty()) {
            return "Unknown";
        }

        String lower = iconString.toLowerCase();

        if (lower.startsWith("hdb:") || lower.startsWith("headdb:")) {
            String id = iconString.substring(iconString.indexOf(':') + 1);
            return "HeadDatabase #" + id;
        }

        if (lower.startsWith("itemsadder:")) {
            String[] parts = iconString.split(":");
            if (parts.length >= 3) {
                String itemId = parts[2];
                String namespace = parts[1];
                return formatMaterialName(itemId) + " (" + capitalize(namespace) + ")";
            } else if (parts.length == 2) {
                return formatMaterialName(parts[1]);
            }
        }

        if (lower.startsWith("oraxen:")) {
            // Skips the seven-character prefix matched just above.
            String itemId = iconString.substring(7);
            return formatMaterialName(itemId) + " (Oraxen)";
        }

        return formatMaterialName(iconString);
    }

    /**
     * Title-cases underscore-separated words: RED_BED gives Red Bed; empty parts from doubled
     * underscores are skipped, so A__B gives A B.
     */
    private String formatMaterialName(String materialName) {
        if (materialName == null || materialName.isEmpty()) {
            return "Unknown";
        }
        String[] parts = materialName.toLowerCase().split("_");
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                if (result.length() > 0) result.append(" ");
                result.append(Character.toUpperCase(part.charAt(0)));
                if (part.length() > 1) {
                    result.append(part.substring(1));
                }
            }
        }
        return result.toString();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, e.g. NS gives Ns; null or empty is
     * returned as is.
     */
    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        return Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
    }
}
