/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCreativeEvent extends InventoryClickEvent {
    public InventoryCreativeEvent(InventoryView view, int rawSlot) {
        super(view, rawSlot, ClickType.CREATIVE);
    }
}
