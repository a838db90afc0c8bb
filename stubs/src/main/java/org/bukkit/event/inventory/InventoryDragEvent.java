// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/** Dragging the cursor's items over several slots. */
public class InventoryDragEvent extends InventoryInteractEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * No slots or items are kept, unlike Bukkit.
     */
    public InventoryDragEvent(InventoryView what) {
        super(what);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
