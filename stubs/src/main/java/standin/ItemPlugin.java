/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): a custom-item
 * plug-in (ItemsAdder, Oraxen, HeadDatabase, Slimefun, Nexo, ExecutableItems, EcoItems, MMOItems).
 * It holds its own items, filled by the console line customitem PLUGIN ID MATERIAL. */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemPlugin extends JavaPlugin {
    private final Map<String, ItemStack> items = new ConcurrentHashMap<>();

    /** The item gets the material, and the id as its display name. */
    public void register(String id, Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(id);
        item.setItemMeta(meta);
        items.put(id, item);
    }

    /** A copy of the item, or null for an id this plug-in does not hold. */
    public ItemStack item(String id) {
        ItemStack item = items.get(id);
        return item == null ? null : item.clone();
    }

    public boolean holds(String idPrefix) {
        return items.keySet().stream().anyMatch(id -> id.startsWith(idPrefix));
    }

    /** The item that the named stand-in plug-in holds under that id, or null. */
    public static ItemStack find(String pluginName, String id) {
        return Bukkit.getPluginManager().getPlugin(pluginName) instanceof ItemPlugin plugin ? plugin.item(id) : null;
    }
}
