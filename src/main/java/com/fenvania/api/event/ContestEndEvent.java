/*
 * Bukkit event carrying a job id and a contest's finishing order. Each instance returns the single
 * static handler list, as Bukkit's event registration expects.
 */
package com.fenvania.api.event;

import java.util.List;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a contest ends.
 */
public class ContestEndEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final String jobId;
    private final List<UUID> ranking;

    public ContestEndEvent(String jobId, List<UUID> ranking) {
        this.jobId = jobId;
        // Copies into an unmodifiable list, so later changes to the caller's list don't show in
        // the event; List.copyOf throws on null elements.
        this.ranking = List.copyOf(ranking);
    }

    public String getJobId() {
        return jobId;
    }

    /** Ranking in order. */
    public List<UUID> getRanking() {
        return ranking;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
