/* Stand-in for Nexo's ItemBuilder (not served by any registry here). */
package com.nexomc.nexo.items;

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
