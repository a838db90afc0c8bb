/*
 * Abstract base for player events tied to one job; it stores the job and leaves the handler list
 * to subclasses.
 */
package com.fenvania.api.event;

import com.fenvania.api.Job;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Event related to job
 */
public abstract class JobPlayerEvent extends PlayerEvent {

    private final Job job;

    protected JobPlayerEvent(Player player, Job job) {
        super(player);
        this.job = job;
    }

    public Job getJob() {
        return job;
    }
}
