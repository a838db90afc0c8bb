// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * The Folia schedulers on the stand-in's tick loop. There is one region (the main thread), so global, region and
 * entity tasks all run there; async times are rounded up to whole ticks of 50 ms.
 */
public final class StandInFolia implements GlobalRegionScheduler, RegionScheduler, AsyncScheduler {

    private final StandInScheduler scheduler;

    StandInFolia(StandInScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /** A Folia task over a stand-in task; cancel() tells only whether it was cancelled before (nothing reads more). */
    static final class Task implements ScheduledTask {

        private final StandInScheduler.Task task;

        Task(StandInScheduler.Task task) {
            this.task = task;
        }

        @Override
        public CancelledState cancel() {
            // Only two states come out here; Paper can also report that the task is running, has
            // already executed, or that only its next runs were cancelled.
            boolean already = task.cancelled;
            task.cancel();
            return already ? CancelledState.CANCELLED_ALREADY : CancelledState.CANCELLED_BY_CALLER;
        }
    }

    /** Schedules {@code consumer}; while {@code valid} is false the task retires instead (runs {@code retired}). */
    ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> consumer, boolean sync, long delay, long period,
            BooleanSupplier valid, Runnable retired) {
        StandInScheduler.Task task = scheduler.task(plugin, sync, period);
        Task folia = new Task(task);
        scheduler.start(task, () -> {
            if (valid == null || valid.getAsBoolean()) {
                consumer.accept(folia);
            } else {
                task.cancel();
                if (retired != null) {
                    retired.run();
                }
            }
        }, delay);
        return folia;
    }

    static void checkTicks(long delay, long period) {
        if (delay < 1) {
            throw new IllegalArgumentException("Delay ticks may not be <= 0");
        }
        if (period < 1) {
            throw new IllegalArgumentException("Period ticks may not be <= 0");
        }
    }

    /**
     * 120 ms gives (120 + 49) / 50 = 3 ticks, so 150 ms; Folia runs async tasks on their own timer
     * at millisecond precision.
     */
    private static long ticks(long time, TimeUnit unit) {
        return (unit.toMillis(time) + 49) / 50;
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(plugin, task, true, 1, 0, null, null);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        checkTicks(delayTicks, 1);
        return schedule(plugin, task, true, delayTicks, 0, null, null);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks,
            long periodTicks) {
        checkTicks(initialDelayTicks, periodTicks);
        return schedule(plugin, task, true, initialDelayTicks, periodTicks, null, null);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        // The location is ignored and the task runs on the one tick loop, whereas Folia runs it on
        // the region that owns the location.
        return schedule(plugin, task, true, 1, 0, null, null);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        checkTicks(delayTicks, 1);
        return schedule(plugin, task, true, delayTicks, 0, null, null);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(plugin, task, false, 0, 0, null, null);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        if (delay < 0) {
            throw new IllegalArgumentException("Delay may not be < 0");
        }
        return schedule(plugin, task, false, ticks(delay, unit), 0, null, null);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period,
            TimeUnit unit) {
        if (initialDelay < 0 || period <= 0) {
            throw new IllegalArgumentException("Initial delay may not be < 0 and period may not be <= 0");
        }
        return schedule(plugin, task, false, ticks(initialDelay, unit), Math.max(1, ticks(period, unit)), null, null);
    }
}
