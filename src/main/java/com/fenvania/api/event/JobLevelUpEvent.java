/*
 * A Bukkit event with no cancel flag that carries the player, the job and one new level, each
 * fixed when the event is built.
 */
package com.fenvania.api.event;

import com.fenvania.api.Job;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/** Called once per level gained, after the level is applied. */
public class JobLevelUpEvent extends JobPlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * The level this one event reports; it cannot be changed by listeners.
     */
    private final int newLevel;

    public JobLevelUpEvent(Player player, Job job, int newLevel) {
        super(player, job);
        this.newLevel = newLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
