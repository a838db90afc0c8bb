// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** Folia's per-entity scheduler: tasks run on the tick loop while the entity is valid, else retire. */
public final class StandInEntityScheduler implements EntityScheduler {

    private final Entity entity;

    public StandInEntityScheduler(Entity entity) {
        this.entity = entity;
    }

    private ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay,
            long period) {
        if (!entity.isValid()) {
            return null;
        }
        return ((StandInServer) Bukkit.getServer()).folia().schedule(plugin, task, true, delay, period,
                entity::isValid, retired);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return schedule(plugin, task, retired, 1, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        StandInFolia.checkTicks(delayTicks, 1);
        return schedule(plugin, task, retired, delayTicks, 0);
    }
}
