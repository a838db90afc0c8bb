package com.fenvania.libs.updaterapi;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;

/**
 * Runs the update check on a wall-clock schedule. The owner calls {@link #tick()} often (e.g. once a
 * minute); the first check runs once the initial delay has passed, then one per interval, on the
 * executor and never two at once. {@code onUpdate} is called on the executor's thread, once per
 * newer release.
 */
public final class UpdateNotifier {

    private final UpdaterAPI api;
    private final Executor executor;
    private final long intervalNanos;
    private final Consumer<UpdateVersion> onUpdate;
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Only compared by difference with System.nanoTime, never as an absolute time.
     */
    private long nextCheck;
    /** The last version handed to {@code onUpdate}. */
    private volatile String announced;

    private UpdateNotifier(Builder builder) {
        this.api = builder.api;
        this.executor = builder.executor;
        this.intervalNanos = builder.interval.toNanos();
        this.onUpdate = builder.onUpdate;
        this.nextCheck = System.nanoTime() + builder.initialDelay.toNanos();
    }

    public static Builder builder(UpdaterAPI api) {
        return new Builder(api);
    }

    /** Starts a check when one is due; returns at once. */
    public void tick() {
        long now = System.nanoTime();
        // Writing now - nextCheck < 0 rather than now < nextCheck stays correct if nanoTime wraps
        // around. compareAndSet lets only one tick start a check; a due tick while one runs does
        // nothing and leaves nextCheck unchanged.
        if (now - nextCheck < 0 || !running.compareAndSet(false, true)) {
            return;
        }
        // Counted from the start of a check: a start at t with the default 6 h interval makes the
        // next one due at t + 6 h.
        nextCheck = now + intervalNanos;
        try {
            executor.execute(this::check);
        } catch (RuntimeException e) {
            // Cleared here because a refused task never runs check, which would otherwise clear
            // it; the next attempt waits a full interval.
            running.set(false);
            api.logger().log(Level.WARNING, "Could not start the update check", e);
        }
    }

    private void check() {
        try {
            UpdateVersion found = api.check();
            // Only a version newer than the last one announced fires onUpdate, so repeated checks
            // that find the same release stay silent.
            if (found != null && (announced == null || Versions.compare(found.versionNumber(), announced) > 0)) {
                announced = found.versionNumber();
                onUpdate.accept(found);
            }
        } catch (RuntimeException e) {
            api.logger().log(Level.WARNING, "Update check failed", e);
        } finally {
            running.set(false);
        }
    }

    public static final class Builder {
        private final UpdaterAPI api;
        /**
         * By default the check runs on the thread that calls tick and blocks it for the duration
         * of the HTTP requests.
         */
        private Executor executor = Runnable::run;
        private Duration interval = Duration.ofHours(6);
        private Duration initialDelay = Duration.ZERO;
        private Consumer<UpdateVersion> onUpdate = version -> { };

        private Builder(UpdaterAPI api) {
            this.api = api;
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder interval(Duration interval) {
            this.interval = interval;
            return this;
        }

        public Builder initialDelay(Duration initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder onUpdate(Consumer<UpdateVersion> onUpdate) {
            this.onUpdate = onUpdate;
            return this;
        }

        public UpdateNotifier build() {
            return new UpdateNotifier(this);
        }
    }
}
