/* Stand-in for HeadDatabase's API (not served by any registry here): heads by numeric id. */
package me.arcaniax.hdb.api;

import org.bukkit.inventory.ItemStack;

import standin.ItemPlugin;

public class HeadDatabaseAPI {
    public ItemStack getItemHead(String id) {
        return ItemPlugin.find("HeadDatabase", id);
    }
}
