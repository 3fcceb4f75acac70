/* Stand-in for Oraxen's OraxenItems (not served by any registry here). */
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public final class OraxenItems {
    private OraxenItems() {
    }

    public static ItemBuilder getItemById(String id) {
        ItemStack item = ItemPlugin.find("Oraxen", id);
        return item == null ? null : new ItemBuilder(item);
    }
}
