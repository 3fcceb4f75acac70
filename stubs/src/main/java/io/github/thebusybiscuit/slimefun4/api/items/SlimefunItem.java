/* Stand-in for Slimefun's SlimefunItem (not served by any registry here). */
package io.github.thebusybiscuit.slimefun4.api.items;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public class SlimefunItem {
    private final ItemStack item;

    private SlimefunItem(ItemStack item) {
        this.item = item;
    }

    public static SlimefunItem getById(String id) {
        ItemStack item = ItemPlugin.find("Slimefun", id);
        return item == null ? null : new SlimefunItem(item);
    }

    public ItemStack getItem() {
        // Gives a copy, whereas Slimefun returns its shared template stack.
        return item.clone();
    }
}
