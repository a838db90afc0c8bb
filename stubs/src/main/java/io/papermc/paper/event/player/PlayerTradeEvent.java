// Part of the stand-in of the Paper server (tests and launcher only).
package io.papermc.paper.event.player;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.MerchantRecipe;

/** A player trades with a villager or wandering trader. */
public class PlayerTradeEvent extends PlayerPurchaseEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Drops the villager; Paper's event returns it from getVillager.
     */
    public PlayerTradeEvent(Player player, AbstractVillager villager, MerchantRecipe trade, boolean rewardExp,
            boolean increaseTradeUses) {
        super(player, trade, rewardExp, increaseTradeUses);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
