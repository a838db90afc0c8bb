// Part of the stand-in of the Paper server (tests and launcher only).
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.MerchantRecipe;

/** A player buys a trade from a merchant. */
public class PlayerPurchaseEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private MerchantRecipe trade;
    private boolean cancel;

    /**
     * This stub drops rewardExp and increaseTradeUses, while Paper's event keeps both and exposes
     * them through getters and setters.
     */
    public PlayerPurchaseEvent(Player player, MerchantRecipe trade, boolean rewardExp, boolean increaseTradeUses) {
        super(player);
        this.trade = trade;
    }

    public MerchantRecipe getTrade() {
        return trade;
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
