/*
 * Bukkit player event holding a completed quest's id, its job id and whether it was weekly.
 * getHandlers and the static getHandlerList return the same list, so listeners registered for this
 * class receive every instance.
 */
package com.fenvania.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/** Called when a player completes a quest */
public class QuestCompleteEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final String questId;
    private final String jobId;
    private final boolean weekly;

    public QuestCompleteEvent(Player player, String questId, String jobId, boolean weekly) {
        super(player);
        this.questId = questId;
        this.jobId = jobId;
        this.weekly = weekly;
    }

    public String getQuestId() {
        return questId;
    }

    public String getJobId() {
        return jobId;
    }

    public boolean isWeekly() {
        return weekly;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit finds this static method by reflection when listeners register for the event, so
     * removing it breaks registration.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
