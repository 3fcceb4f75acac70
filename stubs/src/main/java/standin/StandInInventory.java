/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): an inventory, a GUI or a player's. */
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = items[i] == null ? null : items[i].clone();
        }
        return contents;
    }

    /** The stand-in holds storage slots alone, no armour or off-hand. */
    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    /** Fills stacks of the same item first, then empty slots; returns what did not fit. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        // Unlike Bukkit, a null item is not rejected with IllegalArgumentException; here it fails
        // with a NullPointerException when its amount is read.
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            int remaining = toAdd[i].getAmount();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                    boolean empty = items[slot] == null || items[slot].getType() == Material.AIR;
                    if (pass == 0 ? !empty && items[slot].isSimilar(toAdd[i]) : empty) {
                        if (empty) {
                            items[slot] = toAdd[i].clone();
                            items[slot].setAmount(0);
                        }
                        int moved = Math.min(remaining, items[slot].getMaxStackSize() - items[slot].getAmount());
                        items[slot].setAmount(items[slot].getAmount() + moved);
                        remaining -= moved;
                    }
                }
            }
            putRest(leftover, i, toAdd[i], remaining);
        }
        return leftover;
    }

    /** Takes the amounts from stacks of the same item; returns what could not be taken. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) {
        // As in addItem, a null item gives a NullPointerException here rather than the
        // IllegalArgumentException that Bukkit throws.
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toRemove.length; i++) {
            int remaining = toRemove[i].getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(toRemove[i])) {
                    int taken = Math.min(remaining, items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() - taken);
                    remaining -= taken;
                    if (items[slot].getAmount() == 0) {
                        items[slot] = null;
                    }
                }
            }
            putRest(leftover, i, toRemove[i], remaining);
        }
        return leftover;
    }

    private static void putRest(HashMap<Integer, ItemStack> leftover, int index, ItemStack item, int remaining) {
        if (remaining > 0) {
            ItemStack rest = item.clone();
            rest.setAmount(remaining);
            leftover.put(index, rest);
        }
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
