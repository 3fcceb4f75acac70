/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): the console.
 * One action a line; each line runs on the main thread (chat off it) and is followed by a tick, so
 * what it scheduled with runTask has run before the next line. */
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;
import su.nightexpress.coinsengine.api.currency.Currency;

public class Console {
    private final StandInServer server;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.print("[console] " + StandInServer.strip(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public Console(StandInServer server) {
        this.server = server;
    }

    /** Runs one line; false once the server has stopped. */
    public boolean execute(String line) {
        String[] words = line.strip().split("\\s+");
        // A blank line splits into one empty word, which is why isBlank is checked as well as the
        // # prefix.
        if (line.isBlank() || words[0].startsWith("#")) {
            return true;
        }
        switch (words[0]) {
            case "stop" -> {
                server.stop();
                return false;
            }
            case "wait" -> server.awaitTicks(Long.parseLong(words[1]));
            case "chat" -> {
                StandInPlayer player = online(words[1]);
                if (player != null) {
                    String message = rest(line, 2).strip();
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message);
                    server.callEvent(event);
                    if (!event.isCancelled()) {
                        server.print("<" + player.getName() + "> " + event.getMessage());
                    }
                }
                server.awaitTicks(2);
            }
            default -> {
                server.runOnMain(() -> run(line, words));
                server.awaitTicks(2);
            }
        }
        return true;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = server.getOnline(name);
        if (player == null) {
            server.print("No player " + name + " is online.");
        }
        return player;
    }

    private String rest(String line, int fromWord) {
        // Splits on single spaces only and keeps the tail whole: for "alice /home set a" with
        // fromWord 1 the parts are alice and "/home set a", and run drops the slash to dispatch
        // "home set a".
        String[] parts = line.stripLeading().split(" ", fromWord + 1);
        return parts.length > fromWord ? parts[fromWord] : "";
    }

    private void run(String line, String[] words) {
        if (words.length > 1 && words[1].startsWith("/")) {
            CommandSender sender = words[0].equals("console") ? console : online(words[0]);
            if (sender != null) {
                server.dispatch(sender, rest(line, 1).substring(1));
            }
            return;
        }
        if (words[0].equals("join")) {
            if (server.getOnline(words[1]) == null) {
                StandInPlayer player = new StandInPlayer(server, words[1], words.length > 2 && words[2].equals("op"),
                        server.getWorld("world").getSpawnLocation());
                server.addPlayer(player);
                server.print(player.getName() + " joined the game");
                server.callEvent(new PlayerJoinEvent(player));
            }
            return;
        }
        if (words[0].equals("customitem")) {
            if (!(server.getPlugin(words[1]) instanceof ItemPlugin plugin)) {
                server.print(words[1] + " is not loaded.");
            } else {
                plugin.register(words[2], Material.valueOf(words[3].toUpperCase(Locale.ROOT)));
                server.print("[" + plugin.getName() + "] registered " + words[2]);
            }
            return;
        }
        if (words[0].equals("perm")) {
            server.setPermission(words[1], words[2], Boolean.parseBoolean(words[3]));
            return;
        }
        // From here on the second word must name an online player; otherwise online prints a
        // notice and the line does nothing.
        StandInPlayer player = online(words[1]);
        if (player == null) {
            return;
        }
        String tag = "[" + player.getName() + " " + words[0] + "] ";
        switch (words[0]) {
            case "quit" -> {
                player.closeInventory();
                server.callEvent(new PlayerQuitEvent(player));
                server.removePlayer(player);
                server.print(player.getName() + " left the game");
            }
            case "tab" -> server.print(tag + String.join(", ", server.tabComplete(player, rest(line, 2).substring(1))));
            case "click" -> click(player, Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> player.closeInventory();
            case "inv" -> printInventory(player, tag);
            case "move" -> {
                World world = server.getWorld(words[2]);
                player.moveTo(new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]), words.length > 6 ? Float.parseFloat(words[6]) : 0, 0));
            }
            case "where" -> server.print(tag + player.getLocation() + " yaw " + player.getLocation().getYaw());
            case "damage" -> server.callEvent(new EntityDamageEvent(player));
            case "drop" -> {
                PlayerDropItemEvent event = new PlayerDropItemEvent(player);
                server.callEvent(event);
                server.print(tag + (event.isCancelled() ? "cancelled" : "dropped"));
            }
            case "respawn" -> {
                // Listeners always start from the spawn of the world named world, and the player
                // is then moved to whatever location they leave set.
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, server.getWorld("world").getSpawnLocation());
                server.callEvent(event);
                player.moveTo(event.getRespawnLocation());
                server.print(tag + event.getRespawnLocation());
            }
            case "money" -> money(player, words, tag);
            case "points" -> points(player, words, tag);
            case "coins" -> coins(player, words, tag);
            case "xp" -> {
                if (words.length > 2) {
                    player.setLevel(Integer.parseInt(words[2]));
                    player.setExp(0);
                }
                server.print(tag + "level " + player.getLevel() + ", " + Math.round(player.getExp() * 100) + "% to the next");
            }
            case "give" -> {
                ItemStack item = item(words[2]);
                if (item != null) {
                    item.setAmount(Integer.parseInt(words[3]));
                    player.getInventory().addItem(item).values().forEach(left -> server.print(tag + "no room for " + left));
                }
            }
            case "items" -> {
                ItemStack[] contents = player.getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        server.print(tag + slot + ": " + describe(contents[slot]));
                    }
                }
            }
            case "papi" -> {
                if (server.isPluginEnabled("PlaceholderAPI")) {
                    server.print(tag + PlaceholderAPI.setPlaceholders(player, rest(line, 2)));
                } else {
                    server.print("PlaceholderAPI is not loaded.");
                }
            }
            default -> server.print("Unknown console line: " + line);
        }
    }

    /** Fires the click; a click that no listener cancelled swaps the slot with the cursor. */
    private void click(StandInPlayer player, int rawSlot, ClickType type) {
        if (player.getOpenInventory() == null) {
            server.print(player.getName() + " has no inventory open.");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot, type);
        server.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        // Unlike a Paper server, an uncancelled click of any type only swaps the clicked slot with
        // the cursor; shift, number-key and double clicks move nothing else.
        if (!event.isCancelled() && clicked != null) {
            ItemStack current = event.getCurrentItem();
            clicked.setItem(event.getSlot(), player.getItemOnCursor());
            player.setItemOnCursor(current);
        }
    }

    /** The open inventory's title and each slot that is not blank filler. */
    private void printInventory(StandInPlayer player, String tag) {
        if (player.getOpenInventory() == null) {
            server.print(player.getName() + " has no inventory open.");
            return;
        }
        server.print(tag + StandInServer.strip(player.getOpenInventory().getTitle()));
        Inventory top = player.getOpenInventory().getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (item != null && item.getType() != Material.AIR && (meta == null || !" ".equals(meta.getDisplayName()))) {
                server.print(tag + slot + ": " + describe(item));
            }
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) {
            text.append(" x").append(item.getAmount());
        }
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(StandInServer.strip(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" {").append(meta.getLore().stream().map(StandInServer::strip).collect(Collectors.joining(" / "))).append('}');
        }
        if (meta != null && !meta.getEnchants().isEmpty()) {
            text.append(" (glint)");
        }
        return text.toString();
    }

    /** A material name, or PLUGIN:ID for an item that a stand-in plug-in holds. */
    private ItemStack item(String name) {
        int colon = name.indexOf(':');
        if (colon > 0 && server.getPlugin(name.substring(0, colon)) instanceof ItemPlugin plugin) {
            ItemStack item = plugin.item(name.substring(colon + 1));
            if (item == null) {
                server.print(plugin.getName() + " holds no item " + name.substring(colon + 1));
            }
            return item;
        }
        Material material = Material.matchMaterial(name);
        if (material == null) {
            server.print("No material " + name);
        }
        return material == null ? null : new ItemStack(material);
    }

    private double amount(String[] words, double balance) {
        // The third word is the target balance: with 40 held, money alice 100 deposits 60 and
        // money alice 10 withdraws 30; without it nothing changes and the balance is printed.
        return words.length > 2 ? Double.parseDouble(words[2]) - balance : 0;
    }

    private void money(StandInPlayer player, String[] words, String tag) {
        RegisteredServiceProvider<Economy> registration = server.getRegistration(Economy.class);
        if (registration == null) {
            server.print("No economy is registered (Vault is not loaded).");
            return;
        }
        Economy economy = registration.getProvider();
        double change = amount(words, economy.getBalance(player));
        if (change > 0) {
            economy.depositPlayer(player, change);
        } else if (change < 0) {
            economy.withdrawPlayer(player, -change);
        }
        server.print(tag + economy.format(economy.getBalance(player)));
    }

    private void points(StandInPlayer player, String[] words, String tag) {
        if (!(server.getPlugin("PlayerPoints") instanceof PlayerPoints playerPoints)) {
            server.print("PlayerPoints is not loaded.");
            return;
        }
        PlayerPointsAPI api = playerPoints.getAPI();
        UUID id = player.getUniqueId();
        // The cast drops any fraction, so a target of 12.9 against 10 points gives 2.
        int change = (int) amount(words, api.look(id));
        if (change > 0) {
            api.give(id, change);
        } else if (change < 0) {
            api.take(id, -change);
        }
        server.print(tag + api.look(id) + " points");
    }

    private void coins(StandInPlayer player, String[] words, String tag) {
        Currency currency = server.getPlugin("CoinsEngine") == null ? null : CoinsEngineAPI.getCurrency("coins");
        if (currency == null) {
            server.print("CoinsEngine is not loaded.");
            return;
        }
        double change = amount(words, CoinsEngineAPI.getBalance(player, currency));
        if (change > 0) {
            CoinsEngineAPI.addBalance(player, currency, change);
        } else if (change < 0) {
            CoinsEngineAPI.removeBalance(player, currency, -change);
        }
        server.print(tag + currency.format(CoinsEngineAPI.getBalance(player, currency)));
    }
}
