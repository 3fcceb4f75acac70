/* Stand-in for ExecutableItems' item manager (not served by any registry here). */
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public class ExecutableItemsManager {
    public Optional<ExecutableItem> getExecutableItem(String id) {
        return Optional.ofNullable(ItemPlugin.find("ExecutableItems", id)).map(ExecutableItem::new);
    }

    public static class ExecutableItem {
        private final ItemStack item;

        ExecutableItem(ItemStack item) {
            this.item = item;
        }

        public ItemStack buildItem(int amount, Optional<?> creator) {
            ItemStack built = item.clone();
            built.setAmount(amount);
            return built;
        }
    }
}
