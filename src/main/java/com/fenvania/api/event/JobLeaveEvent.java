/*
 * A cancellable Bukkit event built on JobPlayerEvent with the player and job, plus a cancel flag
 * that starts false and changes only through setCancelled.
 */
package com.fenvania.api.event;

import com.fenvania.api.Job;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** Called before a player leaves a job; cancelling it keeps the job. */
public class JobLeaveEvent extends JobPlayerEvent implements Cancellable {

    /**
     * Shared by every leave event; getHandlers and the static getHandlerList return the same list,
     * as Bukkit expects.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private boolean cancelled;

    public JobLeaveEvent(Player player, Job job) {
        super(player, job);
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
