/*
 * Treats a physical item in the player's inventory as currency. The constructor fixes a one-item
 * template, taken from a custom item id when it resolves, else the named material, else gold
 * ingots; counting, removal and giving all compare against or clone that template. Amounts are
 * whole items: costs round up and payouts round down.
 */
package de.jalvinix.homes.economy;

import de.jalvinix.homes.utils.CustomItemSupport;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemCurrencyProvider implements EconomyProvider {

    private final String displayName;
    private final ItemStack currencyItem;

    public ItemCurrencyProvider(String material, String customItemId, String displayName) {
        this.displayName = displayName;

        if (customItemId != null && !customItemId.isEmpty()) {
            ItemStack custom = CustomItemSupport.getCustomItem(customItemId);
            Material fallback = Material.matchMaterial(material);
            // The material fallback also applies when a custom id is set but does not resolve.
            this.currencyItem = custom != null ? custom : new ItemStack(fallback != null ? fallback : Material.GOLD_INGOT);
        } else {
            Material mat = Material.matchMaterial(material);
            this.currencyItem = new ItemStack(mat != null ? mat : Material.GOLD_INGOT);
        }

        // Normalises the template to one item so clones start from a known amount.
        currencyItem.setAmount(1);
    }

    @Override
    public String getId() { return "item"; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public boolean isAvailable() { return true; }

    @Override
    public double getBalance(Player player) {
        int count = 0;
        // Storage slots only, the ones removeItem takes from; armour and the off-hand are not counted.
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && item.isSimilar(currencyItem)) {
                count += item.getAmount();
            }
        }
        return count;
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        // Costs are rounded up, so 2.3 needs 3 items.
        return getBalance(player) >= (int) Math.ceil(amount);
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        // Same rounding as hasBalance, e.g. 0.2 removes 1 item.
        int toRemove = (int) Math.ceil(amount);
        if (!hasBalance(player, toRemove)) return false;

        ItemStack removal = currencyItem.clone();
        removal.setAmount(toRemove);

        // removeItem returns what it could not take; an empty map means every item was removed.
        HashMap<Integer, ItemStack> notRemoved = player.getInventory().removeItem(removal);
        if (!notRemoved.isEmpty()) {
            int failedAmount = notRemoved.values().stream()
                    .mapToInt(ItemStack::getAmount)
                    .sum();

            // E.g. 5 to remove with 2 left over means 3 were taken, and those 3 are added back
            // below.
            int actuallyRemoved = toRemove - failedAmount;

            // Give back what was taken so a failed withdrawal leaves the inventory unchanged
            if (actuallyRemoved > 0) {
                ItemStack restore = currencyItem.clone();
                restore.setAmount(actuallyRemoved);
                player.getInventory().addItem(restore);
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean deposit(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        // Payouts are rounded down, e.g. 2.9 gives 2 and 0.5 gives nothing and returns false.
        int toGive = (int) Math.floor(amount);
        if (toGive <= 0) return false;

        while (toGive > 0) {
            // Items go in at most one full stack at a time, e.g. 100 with a stack size of 64 goes
            // in as 64 and then 36.
            int stack = Math.min(toGive, currencyItem.getMaxStackSize());
            ItemStack give = currencyItem.clone();
            give.setAmount(stack);
            HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(give);
            for (ItemStack leftover : overflow.values()) {
                // Items that do not fit are dropped at the player's location, so the deposit still
                // reports success.
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            toGive -= stack;
        }
        return true;
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        if (amount <= 0) return amount == 0;
        // Items can only go into a live inventory, so offline players get false.
        if (player.isOnline() && player.getPlayer() != null) {
            return deposit(player.getPlayer(), amount);
        }
        return false;
    }

    @Override
    public String format(double amount) {
        return String.format("%,d %s", (int) Math.ceil(amount), displayName);
    }
}
