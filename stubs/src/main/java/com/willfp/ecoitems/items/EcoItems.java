/* Stand-in for EcoItems' item registry (not served by any registry here), a Kotlin object with INSTANCE. */
package com.willfp.ecoitems.items;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public final class EcoItems {
    public static final EcoItems INSTANCE = new EcoItems();

    private EcoItems() {
    }

    public EcoItem getByID(String id) {
        ItemStack item = ItemPlugin.find("EcoItems", id);
        return item == null ? null : new EcoItem(item);
    }

    public static class EcoItem {
        private final ItemStack item;

        EcoItem(ItemStack item) {
            this.item = item;
        }

        public ItemStack getItemStack() {
            return item.clone();
        }
    }
}
