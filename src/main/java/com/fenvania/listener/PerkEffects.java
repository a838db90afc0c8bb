package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;

/**
 * Shared by the listeners whose paid actions trigger perks (block breaking, fishing): perks take
 * effect with the perks of the job that paid the action.
 */
final class PerkEffects {

    private PerkEffects() {
    }

    /**
     * The job ActionProcessor pays for an action: the first held job with a reward for it (exact
     * key or ANY); null without one.
     */
    static String payingJob(FenvaNiaPlugin plugin, Player player, ActionType type, String key) {
        // The map's key order decides which job wins when several have a reward for the action.
        for (String jobId : plugin.getJobManager().getData(player.getUniqueId()).getJobs().keySet()) {
            JobDefinition job = plugin.getConfigManager().getJob(jobId);
            // Jobs no longer in the config are skipped.
            if (job != null && job.getReward(type, key) != null) {
                return jobId;
            }
        }
        return null;
    }

    /** Rolls a chance perk (DOUBLE_DROP, RARE_CATCH) of a job: true with the perk bonus as probability. */
    static boolean roll(FenvaNiaPlugin plugin, Player player, String jobId, PerkDefinition.Type type) {
        double chance = plugin.getPerkManager()
                .bonus(plugin.getJobManager().getData(player.getUniqueId()), jobId, type);
        // nextDouble is in [0, 1), so a chance of 0 never fires and 1 or more always does. A
        // chance of 0.25 fires a quarter of the time.
        return ThreadLocalRandom.current().nextDouble() < chance;
    }

    /** Whether the player holds an on/off perk (AUTO_SMELT, AUTO_REPLANT) of a job. */
    static boolean has(FenvaNiaPlugin plugin, Player player, String jobId, PerkDefinition.Type type) {
        // Any level above 0 switches the perk on.
        return plugin.getPerkManager()
                .level(plugin.getJobManager().getData(player.getUniqueId()), jobId, type) > 0;
    }
}
