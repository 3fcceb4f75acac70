/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): a player. It prints
 * what the player gets (messages, action bars, titles, sounds, teleports, inventory opens and
 * closes) on lines that name the player. */
package standin;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    /**
     * The holder is null here, unlike Bukkit, where a player's inventory is held by that player.
     */
    private final StandInInventory inventory = new StandInInventory(null, 36, "Inventory");
    private volatile boolean online = true;
    private Location location;
    private View view;
    private ItemStack cursor;
    private int level;
    private float exp;
    private int totalExperience;

    public StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = StandInServer.offlineUuid(name);
        this.op = op;
        this.location = location;
    }

    public boolean isOp() {
        return op;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    void moveTo(Location to) {
        location = to.clone();
    }

    private void print(String kind, String text) {
        server.print("[" + name + (kind.isEmpty() ? "" : " " + kind) + "] " + StandInServer.strip(text));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired and the move always succeeds, unlike Bukkit, where a
        // cancelled teleport event leaves the player in place and gives false.
        moveTo(to);
        print("teleport", to.toString());
        return true;
    }

    @Override
    public void sendMessage(String message) {
        print("", message);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                print(position == ChatMessageType.ACTION_BAR ? "actionbar" : "", BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title", title + " | " + subtitle);
    }

    @Override
    public void resetTitle() {
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        print("sound", sound.getKey().getKey());
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    @Override
    public void setTotalExperience(int exp) {
        totalExperience = exp;
    }

    /** Adds experience points, levelling up as the game does. */
    @Override
    public void giveExp(int amount) {
        totalExperience += amount;
        exp += (float) amount / expToLevel();
        while (exp >= 1.0F) {
            exp = (exp - 1.0F) * expToLevel();
            level++;
            exp /= expToLevel();
        }
    }

    private int expToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Null when no inventory is open, unlike Bukkit, which then returns the view of the
        // player's own inventory and never null.
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired, so a listener cannot cancel the opening as it can in
        // Bukkit.
        closeInventory();
        view = new View(top);
        print("open", view.getTitle());
        return view;
    }

    @Override
    public void closeInventory() {
        View closing = view;
        if (closing != null) {
            server.callEvent(new InventoryCloseEvent(closing));
            view = null;
            print("close", closing.getTitle());
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    private class View implements InventoryView {
        private final Inventory top;

        View(Inventory top) {
            this.top = top;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return inventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public String getTitle() {
            return top instanceof StandInInventory standIn ? standIn.getTitle() : "";
        }

        @Override
        public ItemStack getCursor() {
            return cursor;
        }
    }
}
