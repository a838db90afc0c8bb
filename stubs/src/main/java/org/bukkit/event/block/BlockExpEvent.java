// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

/** A block event that may drop experience. */
public class BlockExpEvent extends BlockEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * The exp is dropped here; Bukkit keeps it for getExpToDrop.
     */
    public BlockExpEvent(Block block, int exp) {
        super(block);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
