package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/** Pays KILL for a mob killed by a player, keyed by the mob's entity type. */
public class JobEntityDeathListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobEntityDeathListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Player killer = entity.getKiller();
        // Player victims are CUSTOMKILL's business.
        if (killer == null || entity instanceof Player) {
            return;
        }
        // Tamed pets are skipped only when the config denies them; untamed Tameables still pay.
        if (entity instanceof Tameable tameable && tameable.isTamed()
                && plugin.getConfigManager().isDenyTamedAnimals()) {
            return;
        }
        // A factor of 0 (spawner mobs denied) pays nothing and counts for no quest.
        double factor = entity.fromMobSpawner()
                ? plugin.getConfigManager().features().antiExploit().spawnerMobMultiplier() : 1.0;
        // The key and factor are read here, from the dying entity; the killer's location is read
        // inside the task, on the killer's thread.
        String key = entity.getType().name();
        // The killer may stand in another region (long-range shots), so pay on the killer's thread.
        plugin.getScheduler().runEntity(killer, () -> plugin.getActionProcessor()
                .process(killer, ActionType.KILL, key, killer.getLocation(), 1, factor));
    }
}
