package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PlayerJobData;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Junta todas as etapas para pagar a ação de um jogador. */
public class ActionProcessor {

    private final FenvaNiaPlugin plugin;

    public ActionProcessor(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean process(Player player, ActionType type, String identifier, Location location) {
        // A single unscaled action with no extra factor.
        return process(player, type, identifier, location, 1, 1.0);
    }

    public boolean process(Player player, ActionType type, String identifier,
                           Location location, int amount) {
        return process(player, type, identifier, location, amount, 1.0);
    }

    /**
     * Processamento em lote: paga {@code amount} ações de uma vez (com recompensa
     * escalada), multiplicado por um {@code factor} extra.
     *
     * @return true se algum pagamento ocorreu
     */
    public boolean process(Player player, ActionType type, String identifier,
                           Location location, int amount, double factor) {
        // A non-positive amount or factor, or a null identifier, pays nothing and is not tracked
        // by quests either.
        if (amount <= 0 || identifier == null || factor <= 0) {
            return false;
        }
        if (!player.hasPermission("jobs.use")) {
            return false;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        if (data.getJobs().isEmpty()) {
            return false;
        }

        // Blocked actions return before quest tracking, so they count toward nothing.
        JobManager.Blocked blocked = plugin.getJobManager().checkBlocked(player, location);
        if (blocked != JobManager.Blocked.NONE) {
            return false; // bloqueado → ignora silenciosamente
        }

        // Missões contam a ação independentemente das recompensas
        plugin.getQuestManager().trackAction(player, type, identifier, amount);

        // Apenas o primeiro trabalho atual com recompensa para a ação decide o resultado
        for (String jobId : data.getJobs().keySet()) {
            // Jobs no longer present in the config are skipped, not treated as an error.
            JobDefinition job = plugin.getConfigManager().getJob(jobId);
            if (job == null) {
                continue;
            }
            ActionReward reward = job.getReward(type, identifier);
            if (reward == null) {
                continue;
            }
            // Versão em lote: escala a recompensa pela quantidade
            ActionReward scaled = amount == 1 ? reward
                    : new ActionReward(reward.money() * amount, reward.xp() * amount);
            JobManager.PayoutResult result = plugin.getJobManager()
                    .payout(player, jobId, type, identifier, scaled, location, factor);
            // Server rates, team goals and notifications only see actions that were actually paid.
            if (result.paid()) {
                plugin.getBalanceManager().recordServerAction(type, identifier, amount);
                plugin.getTeamGoalManager().record(player, jobId, type, identifier, amount);
                plugin.getPayoutNotifier().payout(player, job, result.money(), result.xp(),
                        result.limitReached());
                if (result.leveledUp()) {
                    plugin.getPayoutNotifier().levelUp(player, job, result.newLevel());
                }
            }
            // Returns after the first job with a reward even when it paid nothing, so later jobs
            // are never tried.
            return result.paid();
        }
        return false;
    }
}
