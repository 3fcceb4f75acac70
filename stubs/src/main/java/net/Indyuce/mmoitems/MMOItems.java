/* Stand-in for the MMOItems plug-in (not served by any registry here): items by TYPE:ID, from the
 * stand-in item registry (console: customitem MMOItems TYPE:ID MATERIAL). */
package net.Indyuce.mmoitems;

import org.bukkit.inventory.ItemStack;

import net.Indyuce.mmoitems.api.Type;
import net.Indyuce.mmoitems.manager.TypeManager;

import standin.ItemPlugin;

public class MMOItems extends ItemPlugin {
    public static MMOItems plugin;

    private final TypeManager types = new TypeManager(this);

    public MMOItems() {
        plugin = this;
    }

    public TypeManager getTypes() {
        return types;
    }

    public ItemStack getItem(Type type, String id) {
        return item(type.getId() + ":" + id);
    }
}
