/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): item meta. */
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class Meta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The level-restriction flag is ignored and any level is stored, unlike Bukkit, which
        // refuses a level outside the enchantment's range unless that flag is true.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public Meta clone() {
        Meta copy = new Meta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.flags = EnumSet.noneOf(ItemFlag.class);
        copy.flags.addAll(flags);
        copy.enchants = new LinkedHashMap<>(enchants);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Meta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(hasLore() ? lore : null, other.hasLore() ? other.lore : null)
                && flags.equals(other.flags) && enchants.equals(other.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, enchants);
    }
}
