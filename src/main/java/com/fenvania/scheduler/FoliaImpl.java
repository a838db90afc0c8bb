/*
 * Maps the Scheduler.Impl contract onto Folia's four schedulers so each task runs on the thread
 * that owns its work: global region tasks, asynchronous tasks, region tasks keyed by location and
 * tasks bound to an entity. Global and async calls return a Task that cancels the underlying
 * ScheduledTask; entity and location calls return nothing, so they cannot be cancelled.
 */
package com.fenvania.scheduler;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Backend para Folia: usa los schedulers global, asíncrono, regional y por
 * entidad, para ejecutar cada tarea en el hilo de la región correcta.
 */
final class FoliaImpl implements Scheduler.Impl {

    private final Plugin plugin;

    FoliaImpl(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public Scheduler.Task global(Runnable runnable, long delayTicks, long periodTicks) {
        GlobalRegionScheduler sched = plugin.getServer().getGlobalRegionScheduler();
        ScheduledTask task;
        if (periodTicks > 0) {
            // The global region scheduler refuses an initial delay below one tick.
            task = sched.runAtFixedRate(plugin, t -> runnable.run(), Math.max(1L, delayTicks), periodTicks);
        } else if (delayTicks > 0) {
            task = sched.runDelayed(plugin, t -> runnable.run(), delayTicks);
        } else {
            // Zero delay still queues on the global region scheduler instead of running inline,
            // unlike the Bukkit backend's shortcut on the main thread.
            task = sched.run(plugin, t -> runnable.run());
        }
        return task::cancel;
    }

    @Override
    public Scheduler.Task async(Runnable runnable, long delayTicks, long periodTicks) {
        AsyncScheduler sched = plugin.getServer().getAsyncScheduler();
        ScheduledTask task;
        if (periodTicks > 0) {
            // The async scheduler works in time units, not ticks, so ticks are converted at 50 ms
            // each: a 20-tick period becomes 1000 ms.
            task = sched.runAtFixedRate(plugin, t -> runnable.run(), delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS);
        } else if (delayTicks > 0) {
            task = sched.runDelayed(plugin, t -> runnable.run(), delayTicks * 50L, TimeUnit.MILLISECONDS);
        } else {
            task = sched.runNow(plugin, t -> runnable.run());
        }
        return task::cancel;
    }

    @Override
    public void entity(Entity entity, Runnable runnable, long delayTicks) {
        if (delayTicks > 0) {
            // The null argument means no fallback callback runs if the entity is removed before
            // the task fires.
            entity.getScheduler().runDelayed(plugin, t -> runnable.run(), null, delayTicks);
        } else {
            entity.getScheduler().run(plugin, t -> runnable.run(), null);
        }
    }

    @Override
    public void location(Location location, Runnable runnable, long delayTicks) {
        RegionScheduler sched = plugin.getServer().getRegionScheduler();
        if (delayTicks > 0) {
            sched.runDelayed(plugin, location, t -> runnable.run(), delayTicks);
        } else {
            sched.run(plugin, location, t -> runnable.run());
        }
    }
}
