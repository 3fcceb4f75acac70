/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment UNBREAKING = of("unbreaking");

    private static Enchantment of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return new Enchantment() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }
        };
    }
}
