/* Stand-in for Nexo's NexoItems (not served by any registry here). */
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public final class NexoItems {
    private NexoItems() {
    }

    public static ItemBuilder itemFromId(String id) {
        ItemStack item = ItemPlugin.find("Nexo", id);
        return item == null ? null : new ItemBuilder(item);
    }
}
