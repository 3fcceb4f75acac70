/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit;

import java.util.Iterator;
import java.util.List;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = new SimpleRegistry<>(List.of(Sound.BLOCK_CHEST_OPEN, Sound.BLOCK_NOTE_BLOCK_BASS,
            Sound.BLOCK_NOTE_BLOCK_PLING, Sound.ENTITY_ENDERMAN_TELEPORT, Sound.ENTITY_ITEM_BREAK,
            Sound.ENTITY_PLAYER_LEVELUP, Sound.ENTITY_VILLAGER_NO, Sound.UI_BUTTON_CLICK));

    T get(NamespacedKey key);

    final class SimpleRegistry<T extends Keyed> implements Registry<T> {
        private final List<T> entries;

        public SimpleRegistry(List<T> entries) {
            this.entries = entries;
        }

        @Override
        public T get(NamespacedKey key) {
            return entries.stream().filter(entry -> entry.getKey().equals(key)).findFirst().orElse(null);
        }

        @Override
        public Iterator<T> iterator() {
            return entries.iterator();
        }
    }
}
