/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit;

import java.util.Locale;

/** A part of the item and block types: those the plug-in, its shipped files and the stand-ins name. */
public enum Material {
    AIR, ANVIL, ARROW, BARREL, BARRIER, BEACON, BLACK_STAINED_GLASS_PANE, BLAST_FURNACE, BLUE_BED,
    BLUE_STAINED_GLASS_PANE, BOOK, BOOKSHELF, BREWING_STAND, CAKE(1), CAMPFIRE, CHEST, CLOCK, COMPASS, CONDUIT,
    COOKIE, CRAFTING_TABLE, CYAN_BED(1), CYAN_STAINED_GLASS_PANE, DARK_OAK_DOOR, DIAMOND, DIAMOND_SWORD(1), DIRT,
    EMERALD, ENCHANTING_TABLE, ENDER_CHEST, ENDER_PEARL(16), FURNACE, GOLD_INGOT, GOLDEN_APPLE,
    GRAY_STAINED_GLASS_PANE, GREEN_BED(1), GREEN_STAINED_GLASS_PANE, IRON_DOOR, IRON_INGOT, JUKEBOX, LANTERN,
    LECTERN, LIGHT_BLUE_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, LILAC, LIME_DYE,
    LIME_STAINED_GLASS_PANE, LIME_WOOL, NAME_TAG, NETHERITE_INGOT, NETHERITE_SWORD(1), NOTE_BLOCK, OAK_DOOR,
    ORANGE_BED(1), ORANGE_STAINED_GLASS_PANE, PAINTING, PAPER, PEONY, PINK_BED(1), PLAYER_HEAD,
    PURPLE_STAINED_GLASS_PANE, RED_BED(1), RED_DYE, RED_STAINED_GLASS_PANE, RED_WOOL, ROSE_BUSH, SPRUCE_DOOR,
    STONE, SUNFLOWER, TNT, TORCH, WHITE_BED(1), WHITE_STAINED_GLASS_PANE, YELLOW_BED(1),
    YELLOW_STAINED_GLASS_PANE;

    private final int maxStack;

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) {
            filtered = filtered.substring("MINECRAFT:".length());
        }
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }
}
