// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks on the tick loop. A sync task scheduled with delay d runs in the d-th following tick (at least the next);
 * a repeating one then every period ticks. Async tasks run on a thread pool: with no delay at once, otherwise when
 * their tick comes. The Folia schedulers use the same queue.
 */
public final class StandInScheduler implements BukkitScheduler {

    private static final ThreadLocal<Boolean> POOL_THREAD = ThreadLocal.withInitial(() -> false);

    private final StandInServer server;
    private final List<Task> queue = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private long tick;
    private int inFlight;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** A scheduled task. */
    public final class Task implements BukkitTask {

        final int id = ids.incrementAndGet();
        final Plugin owner;
        final boolean sync;
        final long period;
        Runnable body;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, boolean sync, long period) {
            this.owner = owner;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) {
                queue.remove(this);
            }
        }

        void run() {
            try {
                body.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", ex);
            }
        }
    }

    /** A task not yet started; period 0 or less runs once. */
    Task task(Plugin plugin, boolean sync, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        return new Task(plugin, sync, period);
    }

    Task start(Task task, Runnable body, long delay) {
        task.body = body;
        synchronized (this) {
            if (!task.sync && delay <= 0) {
                launch(task);
                if (task.period > 0) {
                    task.nextRun = tick + task.period;
                    queue.add(task);
                }
            } else {
                task.nextRun = tick + (task.sync ? Math.max(1, delay) : delay);
                queue.add(task);
            }
        }
        return task;
    }

    private Task schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        return start(task(plugin, sync, period), body, delay);
    }

    private static long timerPeriod(long period) {
        return period == 0 ? 1 : period;
    }

    /** Called with the scheduler's lock held. */
    private void launch(Task task) {
        inFlight++;
        pool.execute(() -> {
            POOL_THREAD.set(true);
            try {
                task.run();
            } finally {
                synchronized (StandInScheduler.this) {
                    inFlight--;
                    StandInScheduler.this.notifyAll();
                }
            }
        });
    }

    /** Advances one tick: due sync tasks run here, due async tasks start on the pool. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task task : queue) {
                if (task.nextRun <= tick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
            for (Task task : due) {
                if (task.period > 0) {
                    task.nextRun = tick + task.period;
                } else {
                    queue.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.run();
            } else {
                synchronized (this) {
                    launch(task);
                }
            }
        }
    }

    /** Waits until no async task is running (at most 60 s). Returns at once on a pool thread. */
    synchronized void awaitAsync() {
        // A pool thread returns at once because it would be waiting on a count that includes
        // itself. The real scheduler has no such wait at all: its async tasks run beside the
        // ticks, and no tick is held back for them. Here the server waits before each tick, so
        // async work that was started earlier has ended before the next tick begins, up to the 60
        // s limit.
        if (POOL_THREAD.get()) {
            return;
        }
        long end = System.currentTimeMillis() + 60_000;
        while (inFlight > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                server.getLogger().warning(inFlight + " async task(s) still running after 60 s");
                return;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    void shutdown() {
        pool.shutdownNow();
    }

    /** Cancels the plugin's tasks (Bukkit and Folia ones). */
    synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(queue)) {
            if (task.owner.equals(plugin)) {
                task.cancel();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, timerPeriod(period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, timerPeriod(period));
    }
}
