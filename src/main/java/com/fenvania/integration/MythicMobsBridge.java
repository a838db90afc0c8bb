package com.fenvania.integration;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

/**
 * Soft bridge to MythicMobs.
 *
 * <p>Listens for MythicMobs' death event and feeds the {@code MMKILL} action
 * matched by the mob's internal name. Because the event class differs between
 * versions, it is resolved via reflection and registered as a dynamic listener;
 * the rest of the plugin has no compile-time dependency on MythicMobs.
 */
public class MythicMobsBridge implements Listener {

    /**
     * Tried in order; the first class that loads wins, so keep the newer package first.
     */
    private static final String[] EVENT_CLASSES = {
            "io.lumine.mythic.bukkit.events.MythicMobDeathEvent",
            "io.lumine.xikage.mythicmobs.api.bukkit.events.MythicMobDeathEvent"
    };

    private final FenvaNiaPlugin plugin;
    private boolean available;

    public MythicMobsBridge(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Whether MMKILL is currently listening. */
    public boolean isAvailable() {
        return available;
    }

    /** Registers the bridge if MythicMobs is present. */
    public void setup() {
        if (plugin.getServer().getPluginManager().getPlugin("MythicMobs") == null) {
            return;
        }
        Class<?> eventClass = null;
        // A missing class is expected on the other layout, so the exception is swallowed and the
        // next name tried.
        for (String name : EVENT_CLASSES) {
            try {
                eventClass = Class.forName(name);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (eventClass == null) {
            plugin.getLogger().warning(
                    "MythicMobs found but no known death event class - MMKILL stays disabled.");
            return;
        }

        try {
            Method getKiller = eventClass.getMethod("getKiller");
            Method getMobType = eventClass.getMethod("getMobType");
            // The accessor is looked up on getMobType's declared return type, so it works for
            // whichever event layout loaded.
            Method getInternalName = getMobType.getReturnType().getMethod("getInternalName");

            // The Method handles are captured once here so each death event only invokes, never
            // looks up.
            EventExecutor executor = (listener, event) -> handle(event, getKiller, getMobType, getInternalName);
            // MONITOR with ignoreCancelled true: the kill is only observed after other plugins
            // decide, and cancelled deaths never pay.
            plugin.getServer().getPluginManager().registerEvent(eventClass.asSubclass(Event.class), this, EventPriority.MONITOR, executor,
                    plugin, true);
            available = true;
            plugin.getLogger().info("MythicMobs found - the MMKILL action is active.");
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "MythicMobs API could not be bound", e);
        }
    }

    /** Evaluates one death event and feeds the player-killer case to the pipeline. */
    private void handle(Event event, Method getKiller, Method getMobType, Method getInternalName) {
        try {
            Object killer = getKiller.invoke(event);
            // Environment and mob kills are ignored; only a Player killer feeds MMKILL.
            if (!(killer instanceof Player player)) {
                return;
            }
            Object mobType = getMobType.invoke(event);
            if (mobType == null) {
                return;
            }
            // String.valueOf turns a null name into the text "null" rather than throwing.
            String internalName = String.valueOf(getInternalName.invoke(mobType));
            // Each kill counts as one unit at the player's position.
            plugin.getActionProcessor().process(player, ActionType.MMKILL, internalName, player.getLocation(), 1);
        } catch (ReflectiveOperationException e) {
            // Unlike mcMMO, a failure here only logs; the listener stays registered and later
            // kills are still tried.
            plugin.getLogger().log(Level.WARNING, "MythicMobs kill could not be evaluated", e);
        }
    }
}
