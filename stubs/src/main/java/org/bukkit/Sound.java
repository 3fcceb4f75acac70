/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit;

public interface Sound extends Keyed {
    Sound BLOCK_CHEST_OPEN = of("block.chest.open");
    Sound BLOCK_NOTE_BLOCK_BASS = of("block.note_block.bass");
    Sound BLOCK_NOTE_BLOCK_PLING = of("block.note_block.pling");
    Sound ENTITY_ENDERMAN_TELEPORT = of("entity.enderman.teleport");
    Sound ENTITY_ITEM_BREAK = of("entity.item.break");
    Sound ENTITY_PLAYER_LEVELUP = of("entity.player.levelup");
    Sound ENTITY_VILLAGER_NO = of("entity.villager.no");
    Sound UI_BUTTON_CLICK = of("ui.button.click");

    private static Sound of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
