/* Stand-in for Oraxen's ItemBuilder (not served by any registry here). */
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {
    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item;
    }

    public ItemStack build() {
        return item.clone();
    }
}
