/*
 * Pays CUSTOMKILL to whoever kills a player, keyed by the victim's primary job id in upper case,
 * so configured keys must use that form.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/** Pays CUSTOMKILL for killing a player, keyed by the victim's primary job id. */
public class JobCustomKillListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobCustomKillListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Deaths without a player killer, and players killing themselves, pay nothing.
        if (killer == null || killer.equals(victim)) {
            return;
        }
        // A victim without a job is worth nothing.
        JobDefinition job = plugin.getJobManager().getPrimaryJob(victim);
        if (job == null) {
            return;
        }
        // Locale.ROOT keeps the upper-casing independent of the server's default locale, e.g. a
        // job id miner becomes MINER.
        String key = job.getId().toUpperCase(Locale.ROOT);
        // The payout is scheduled on the killer's own entity thread rather than run in the
        // victim's event.
        plugin.getScheduler().runEntity(killer, () -> plugin.getActionProcessor()
                .process(killer, ActionType.CUSTOMKILL, key, null));
    }
}
