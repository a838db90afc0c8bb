package com.fenvania.scheduler;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Backend para Bukkit/Paper/Spigot clásicos: todo al BukkitScheduler. */
final class BukkitImpl implements Scheduler.Impl {

    private final Plugin plugin;

    BukkitImpl(Plugin plugin) {
        this.plugin = plugin;
    }

    private BukkitScheduler sched() {
        return plugin.getServer().getScheduler();
    }

    @Override
    public Scheduler.Task global(Runnable runnable, long delayTicks, long periodTicks) {
        BukkitTask task;
        if (periodTicks > 0) {
            task = sched().runTaskTimer(plugin, runnable, delayTicks, periodTicks);
        } else if (delayTicks > 0) {
            task = sched().runTaskLater(plugin, runnable, delayTicks);
        } else {
            // A zero-delay call from the main thread runs inline at once, and the task it returns
            // does nothing when cancelled.
            if (plugin.getServer().isPrimaryThread()) {
                // Ya estamos en el hilo principal: se ejecuta directamente,
                // sin pasar por el scheduler.
                runnable.run();
                // The returned Task has nothing to cancel because the runnable has already
                // finished.
                return () -> { };
            }
            task = sched().runTask(plugin, runnable);
        }
        return task::cancel;
    }

    @Override
    public Scheduler.Task async(Runnable runnable, long delayTicks, long periodTicks) {
        BukkitTask task;
        if (periodTicks > 0) {
            task = sched().runTaskTimerAsynchronously(plugin, runnable, delayTicks, periodTicks);
        } else {
            // A zero delay also lands here, so the async task is always handed to the scheduler,
            // never run inline.
            task = sched().runTaskLaterAsynchronously(plugin, runnable, delayTicks);
        }
        return task::cancel;
    }

    @Override
    public void entity(Entity entity, Runnable runnable, long delayTicks) {
        // En Bukkit no hay scheduler por entidad: todo va al hilo principal.
        global(runnable, delayTicks, 0);
    }

    @Override
    public void location(Location location, Runnable runnable, long delayTicks) {
        // Mismo criterio que entity: todo al hilo principal.
        global(runnable, delayTicks, 0);
    }
}
