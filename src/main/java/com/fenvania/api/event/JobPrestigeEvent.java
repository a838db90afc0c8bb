package com.fenvania.api.event;

import com.fenvania.api.Job;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** Called before a player prestiges a job; cancelling it keeps level and prestige unchanged. */
public class JobPrestigeEvent extends JobPlayerEvent implements Cancellable {

    /**
     * Own static list per event class, found by Bukkit through getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Fixed at construction: listeners can cancel the step but cannot choose a different tier.
     */
    private final int newPrestige;
    private boolean cancelled;

    public JobPrestigeEvent(Player player, Job job, int newPrestige) {
        super(player, job);
        this.newPrestige = newPrestige;
    }

    /** The prestige tier the player reaches if the event is not cancelled. */
    public int getNewPrestige() {
        return newPrestige;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
