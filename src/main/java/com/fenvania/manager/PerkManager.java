package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Perk points, perk bonuses, buying perks and the permissions that PERMISSION perks grant.
 * Points: {@code level * points-per-level + prestige * points-per-prestige} of the job, less the
 * cost of every perk level bought in it.
 */
public class PerkManager {

    public enum BuyResult { SUCCESS, MAXED, NOT_JOINED, LEVEL_TOO_LOW, MISSING_REQUIREMENT, NOT_ENOUGH_POINTS, DISABLED, UNKNOWN_PERK }

    private final FenvaNiaPlugin plugin;

    public PerkManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    private boolean enabled() {
        return plugin.getConfigManager().features().perks().enabled();
    }

    /** Sum of the values of the job's perks of this type, e.g. 0.15 for +15 %; 0 while perks are off. */
    public double bonus(PlayerJobData data, String jobId, PerkDefinition.Type type) {
        if (!enabled()) {
            return 0;
        }
        double total = 0;
        for (PerkDefinition perk : plugin.getConfigManager().getPerks(jobId).values()) {
            if (perk.type() == type) {
                total += perk.valueAt(data.getPerkLevel(jobId, perk.id()));
            }
        }
        return total;
    }

    /**
     * Highest level (capped at its maximum) among the job's perks of this type; 0 while perks are
     * off. For on/off perks such as AUTO_SMELT and AUTO_REPLANT, which have no value per level.
     */
    public int level(PlayerJobData data, String jobId, PerkDefinition.Type type) {
        if (!enabled()) {
            return 0;
        }
        int best = 0;
        for (PerkDefinition perk : plugin.getConfigManager().getPerks(jobId).values()) {
            if (perk.type() == type) {
                // A stored level above the perk's maximum counts as the maximum. This holds even
                // when the config lowers maxLevel after the perk was bought.
                best = Math.max(best, Math.min(data.getPerkLevel(jobId, perk.id()), perk.maxLevel()));
            }
        }
        return best;
    }

    /** Unspent perk points in a job; 0 when the job is not held. */
    public int availablePoints(PlayerJobData data, String jobId) {
        JobProgress progress = data.getProgress(jobId);
        if (progress == null) {
            return 0;
        }
        FeatureSettings.Perks settings = plugin.getConfigManager().features().perks();
        // Computed in long so that a high level times points-per-level cannot overflow int; e.g.
        // level 40 at 2 per level plus prestige 3 at 5 per prestige gives 95, before perk costs.
        long points = (long) progress.getLevel() * settings.pointsPerLevel()
                + (long) progress.getPrestige() * settings.pointsPerPrestige();
        for (PerkDefinition perk : plugin.getConfigManager().getPerks(jobId).values()) {
            points -= (long) data.getPerkLevel(jobId, perk.id()) * perk.cost();
        }
        // The result can go below zero, for example when points-per-level is lowered after perks
        // were bought. It is clamped to 0..Integer.MAX_VALUE.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, points));
    }

    /** Buys the next level of a perk; the caller sends the message for the result. */
    public BuyResult buy(Player player, String jobId, String perkId) {
        if (!enabled()) {
            return BuyResult.DISABLED;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        if (progress == null) {
            return BuyResult.NOT_JOINED;
        }
        PerkDefinition perk = plugin.getConfigManager().getPerk(jobId, perkId);
        if (perk == null) {
            return BuyResult.UNKNOWN_PERK;
        }
        int level = data.getPerkLevel(jobId, perk.id());
        if (level >= perk.maxLevel()) {
            return BuyResult.MAXED;
        }
        if (progress.getLevel() < perk.requiredLevel()) {
            return BuyResult.LEVEL_TOO_LOW;
        }
        // A null or blank requires means no prerequisite; any level above 0 of the named perk
        // satisfies it.
        if (perk.requires() != null && !perk.requires().isBlank()
                && data.getPerkLevel(jobId, perk.requires()) <= 0) {
            return BuyResult.MISSING_REQUIREMENT;
        }
        if (availablePoints(data, jobId) < perk.cost()) {
            return BuyResult.NOT_ENOUGH_POINTS;
        }
        // The new level is stored before commands run and permissions are rebuilt, because
        // refreshPermissions reads the perk levels.
        data.setPerkLevel(jobId, perk.id(), level + 1);
        if (perk.type() == PerkDefinition.Type.COMMAND && !perk.commands().isEmpty()) {
            // The name is read here so that the commands, which run later on the global scheduler,
            // do not touch the player object.
            String playerName = player.getName();
            plugin.getScheduler().runGlobal(() -> {
                for (String command : perk.commands()) {
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                            command.replace("%player%", playerName));
                }
            });
        }
        if (perk.type() == PerkDefinition.Type.PERMISSION) {
            refreshPermissions(player);
        }
        return BuyResult.SUCCESS;
    }

    /**
     * Rebuilds the permissions granted by PERMISSION perks of the jobs the player holds. The old
     * attachment is found on the player itself, so nothing is kept per player (nothing to forget on
     * quit).
     */
    public void refreshPermissions(Player player) {
        // One attachment shows up once for each permission it sets. The set removes each
        // attachment once, and removal waits until the loop ends so the collection being iterated
        // does not change under it.
        Set<PermissionAttachment> old = new HashSet<>();
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            if (info.getAttachment() != null && info.getAttachment().getPlugin() == plugin) {
                old.add(info.getAttachment());
            }
        }
        old.forEach(PermissionAttachment::remove);
        // Old grants are removed before this check, so turning perks off strips them at the next
        // refresh.
        if (!enabled()) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        List<String> grants = new ArrayList<>();
        for (String jobId : data.getJobs().keySet()) {
            for (PerkDefinition perk : plugin.getConfigManager().getPerks(jobId).values()) {
                if (perk.type() == PerkDefinition.Type.PERMISSION && perk.permission() != null
                        && !perk.permission().isBlank() && data.getPerkLevel(jobId, perk.id()) > 0) {
                    grants.add(perk.permission());
                }
            }
        }
        // No empty attachment is added when the player has no granted permission.
        if (grants.isEmpty()) {
            return;
        }
        PermissionAttachment attachment = player.addAttachment(plugin);
        for (String permission : grants) {
            attachment.setPermission(permission, true);
        }
    }
}
