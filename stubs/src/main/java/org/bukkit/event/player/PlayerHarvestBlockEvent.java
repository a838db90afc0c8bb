// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.player;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player harvests a block without breaking it (sweet berries, glow berries...). */
public class PlayerHarvestBlockEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final Block harvestedBlock;
    private boolean cancel;

    /**
     * Ignores hand and itemsHarvested, unlike Bukkit's getHand and getItemsHarvested.
     */
    public PlayerHarvestBlockEvent(Player player, Block harvestedBlock, EquipmentSlot hand,
            List<ItemStack> itemsHarvested) {
        super(player);
        this.harvestedBlock = harvestedBlock;
    }

    public Block getHarvestedBlock() {
        return harvestedBlock;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
