/* Stand-in for MMOItems' type manager (not served by any registry here): a type exists while an item of it is held. */
package net.Indyuce.mmoitems.manager;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;

public class TypeManager {
    private final MMOItems plugin;

    public TypeManager(MMOItems plugin) {
        this.plugin = plugin;
    }

    public Type get(String id) {
        return plugin.holds(id + ":") ? new Type(id) : null;
    }
}
