/*
 * Uses experience as currency, either whole levels or total experience points as chosen in the
 * constructor. Points mode turns the level plus bar progress into a point total with the formulas
 * below, and writes a new total back by resetting the player and giving the points again, which
 * lets the server recompute level and bar. Costs round up and payouts round down.
 */
package de.jalvinix.homes.economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class XPEconomyProvider implements EconomyProvider {

    private final boolean useLevels;

    public XPEconomyProvider(boolean useLevels) {
        this.useLevels = useLevels;
    }

    @Override
    public String getId() { return useLevels ? "xp-levels" : "xp-points"; }

    @Override
    public String getDisplayName() { return useLevels ? "XP Levels" : "XP Points"; }

    @Override
    public boolean isAvailable() { return true; }

    @Override
    public double getBalance(Player player) {
        return useLevels ? player.getLevel() : getTotalExperience(player);
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        return getBalance(player) >= Math.ceil(amount);
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        int rounded = (int) Math.ceil(amount);
        if (!hasBalance(player, rounded)) return false;
        if (useLevels) {
            // Level mode leaves the progress within the current level unchanged.
            int newLevel = player.getLevel() - rounded;
            if (newLevel < 0) return false;
            player.setLevel(newLevel);
        } else {
            int currentExp = getTotalExperience(player);
            int newExp = currentExp - rounded;
            if (newExp < 0) return false;
            setTotalExperience(player, newExp);
        }
        return true;
    }

    @Override
    public boolean deposit(Player player, double amount) {
        if (amount <= 0) return amount == 0;
        int rounded = (int) Math.floor(amount);
        if (rounded <= 0) return false;
        if (useLevels) {
            player.setLevel(player.getLevel() + rounded);
        } else {
            // E.g. 174 points plus 30 sets the total to 204 and lets giveExp spread it over
            // levels.
            setTotalExperience(player, getTotalExperience(player) + rounded);
        }
        return true;
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        if (amount <= 0) return amount == 0;
        if (player.isOnline() && player.getPlayer() != null) {
            return deposit(player.getPlayer(), amount);
        }
        return false;
    }

    @Override
    public String format(double amount) {
        return String.format("%,d %s", (int) Math.ceil(amount), useLevels ? "Levels" : "XP");
    }

    // Experience needed to reach the current level, plus the progress within it
    private int getTotalExperience(Player player) {
        int level = player.getLevel();
        int exp;
        // Piecewise quadratic totals for three level bands; e.g. level 10 gives 100 + 60 = 160
        // points, and a half-full bar adds round(0.5 × 27) = 14 for 174.
        if (level <= 16) {
            exp = level * level + 6 * level;
        } else if (level <= 31) {
            exp = (int) (2.5 * level * level - 40.5 * level + 360);
        } else {
            exp = (int) (4.5 * level * level - 162.5 * level + 2220);
        }
        exp += Math.round(player.getExp() * getExpToLevel(level));
        return exp;
    }

    private void setTotalExperience(Player player, int exp) {
        if (exp < 0) exp = 0;
        // All three values are reset before giveExp so the total is rebuilt from zero rather than
        // added to the current experience.
        player.setExp(0);
        player.setLevel(0);
        player.setTotalExperience(0);
        if (exp > 0) player.giveExp(exp);
    }

    // Experience needed to go from the given level to the next
    private int getExpToLevel(int level) {
        // E.g. 27 at level 10 and 62 at level 20.
        if (level <= 15) return 2 * level + 7;
        if (level <= 30) return 5 * level - 38;
        return 9 * level - 158;
    }
}
