/* Stand-in for ItemsAdder's CustomStack (not served by any registry here): ids such as namespace:id. */
package dev.lone.itemsadder.api;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public class CustomStack {
    private final ItemStack itemStack;

    private CustomStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public static CustomStack getInstance(String namespacedId) {
        ItemStack item = ItemPlugin.find("ItemsAdder", namespacedId);
        return item == null ? null : new CustomStack(item);
    }

    public ItemStack getItemStack() {
        return itemStack.clone();
    }
}
