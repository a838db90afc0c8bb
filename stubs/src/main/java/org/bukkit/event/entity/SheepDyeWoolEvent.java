// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.entity;

import org.bukkit.DyeColor;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class SheepDyeWoolEvent extends EntityEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private DyeColor color;
    private boolean cancel;

    public SheepDyeWoolEvent(Sheep sheep, DyeColor color, Player player) {
        super(sheep);
        this.color = color;
        this.player = player;
    }

    @Override
    public Sheep getEntity() {
        return (Sheep) entity;
    }

    /** The player who dyed the sheep, or null. */
    public Player getPlayer() {
        return player;
    }

    /**
     * This stub has no setColor, unlike Bukkit, where handlers can change the dye colour.
     */
    public DyeColor getColor() {
        return color;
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
