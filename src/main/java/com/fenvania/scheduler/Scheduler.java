package com.fenvania.scheduler;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Fachada única de planificación. Según la plataforma detectada
 * ({@link #isFolia()}) se enruta al planificador correcto.
 *
 * <ul>
 *   <li><b>GLOBAL</b> → lógica que no depende de una entidad ni de un bloque concreto.</li>
 *   <li><b>ENTIDAD</b> → todo lo que toque a una entidad concreta.</li>
 *   <li><b>REGIÓN de ubicación</b> → cualquier cosa que opere sobre un bloque o punto.</li>
 *   <li><b>ASYNC</b> → trabajo fuera del hilo principal.</li>
 * </ul>
 */
public final class Scheduler {

    /**
     * Folia is detected once, when the class loads, by looking for one of its own classes; the
     * backend cannot change while the server runs.
     */
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private final Plugin plugin;
    private final Impl impl;

    public Scheduler(Plugin plugin) {
        this.plugin = plugin;
        this.impl = FOLIA ? new FoliaImpl(plugin) : new BukkitImpl(plugin);
    }

    /** @return true si el servidor es Folia. */
    public static boolean isFolia() {
        return FOLIA;
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // GLOBAL (hilo principal / coordinación global en Folia)
    // ------------------------------------------------------------------

    /** Ejecuta en el hilo principal (o el scheduler global de Folia). */
    public void runGlobal(Runnable runnable) {
        // Scheduling while the plugin is disabled is refused by the platform, so such requests are
        // dropped silently.
        if (!plugin.isEnabled()) return;
        impl.global(runnable, 0, 0);
    }

    public void runGlobalLater(Runnable runnable, long delayTicks) {
        if (!plugin.isEnabled()) return;
        // Delays are raised to at least one tick, so a "later" call never runs inline and a zero
        // or negative delay still waits one tick.
        impl.global(runnable, Math.max(1L, delayTicks), 0);
    }

    /** Tarea periódica global. */
    public Task runGlobalTimer(Runnable runnable, long delayTicks, long periodTicks) {
        // Timers skip the enabled check and clamp both values to at least one tick, so the period
        // is never zero and the call always ends on the timer branch.
        return impl.global(runnable, Math.max(1L, delayTicks), Math.max(1L, periodTicks));
    }

    // ------------------------------------------------------------------
    // ASYNC
    // ------------------------------------------------------------------

    /** Tarea async; si el plugin está deshabilitado se ejecuta en el hilo actual. */
    public void runAsync(Runnable runnable) {
        // After disable, async work runs synchronously on the caller's thread so that final work,
        // such as saving, still completes.
        if (!plugin.isEnabled()) {
            runnable.run();
            return;
        }
        impl.async(runnable, 0, 0);
    }

    public Task runAsyncTimer(Runnable runnable, long delayTicks, long periodTicks) {
        // Both values are clamped to one tick, so this always takes the periodic branch of the
        // backend.
        return impl.async(runnable, Math.max(1L, delayTicks), Math.max(1L, periodTicks));
    }

    // ------------------------------------------------------------------
    // ENTIDAD (hilo de la entidad)
    // ------------------------------------------------------------------

    /** Ejecuta en el scheduler de la entidad (mismo hilo que su región). */
    public void runEntity(Entity entity, Runnable runnable) {
        if (!plugin.isEnabled()) return;
        impl.entity(entity, runnable, 0);
    }

    public void runEntityLater(Entity entity, Runnable runnable, long delayTicks) {
        if (!plugin.isEnabled()) return;
        impl.entity(entity, runnable, Math.max(1L, delayTicks));
    }

    // ------------------------------------------------------------------
    // REGIÓN de ubicación (hilo dueño de esos chunks)
    // ------------------------------------------------------------------

    public void runAt(Location location, Runnable runnable) {
        if (!plugin.isEnabled()) return;
        impl.location(location, runnable, 0);
    }

    public void runAtLater(Location location, Runnable runnable, long delayTicks) {
        if (!plugin.isEnabled()) return;
        impl.location(location, runnable, Math.max(1L, delayTicks));
    }

    /** Tarea cancelable, abstracta sobre BukkitTask/ScheduledTask. */
    public interface Task {
        void cancel();
    }

    /** Contrato interno implementado por {@link BukkitImpl} y {@link FoliaImpl}. */
    interface Impl {
        Task global(Runnable runnable, long delayTicks, long periodTicks);
        Task async(Runnable runnable, long delayTicks, long periodTicks);
        void entity(Entity entity, Runnable runnable, long delayTicks);
        void location(Location location, Runnable runnable, long delayTicks);
    }
}
