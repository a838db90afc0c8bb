/*
 * Builds a read-only 54-slot stats menu for one player, with a back button that returns to the job
 * menu. open merges the ids of held jobs with the ids that have recorded stats and skips any that
 * are not in the current config. It sums earnings, actions and seconds worked over the remaining
 * ids and draws one icon per job starting at slot 18. A summary book in slot 4 shows those totals
 * plus the sum of held job levels.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StatsGUI extends GuiHolder {

    private static final int SLOT_SUMMARY = 4;
    private static final int FIRST_JOB = 18;
    private static final int SLOT_BACK = 49;

    public static void open(FenvaNiaPlugin plugin, Player player) {
        MessageManager msg = plugin.getMessageManager();
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());

        StatsGUI holder = new StatsGUI();
        Inventory inv = holder.create(54, msg.getFragment(player, "gui.title-stats"));

        // Held jobs come first, then jobs that only have stats; the linked set removes duplicates
        // and keeps that order.
        Set<String> ids = new LinkedHashSet<>(data.getJobs().keySet());
        ids.addAll(data.getStats().keySet());

        double totalEarned = 0;
        long totalActions = 0;
        long totalTime = 0;
        int slot = FIRST_JOB;
        for (String id : ids) {
            JobDefinition job = plugin.getConfigManager().getJob(id);
            // Ids unknown to the config are left out of both the icons and the totals.
            if (job == null) {
                continue;
            }
            JobStats stats = data.getStats(id);
            // The totals count every configured job, even one whose icon does not fit.
            totalEarned += stats.getTotalEarned();
            totalActions += stats.getActions();
            totalTime += stats.getSecondsWorked();
            // Icons go only into slots 18 to 44, so at most 27 jobs are drawn; after that the slot
            // counter stops advancing.
            if (slot <= 44) {
                inv.setItem(slot++, holder.jobItem(plugin, player, data, job, stats));
            }
        }

        // The summary formats its earned total without a backend, while each job icon formats its
        // own earnings with that job's economy backend.
        inv.setItem(SLOT_SUMMARY, icon(Material.WRITABLE_BOOK, msg.getFragment(player, "gui.stats-summary"),
                msg.getFragment(player, "gui.stats-earned", "amount", plugin.getEconomyManager().format(totalEarned)),
                msg.getFragment(player, "gui.stats-actions", "amount", String.valueOf(totalActions)),
                msg.getFragment(player, "gui.stats-time", "time", MessageManager.formatDuration(totalTime)),
                msg.getFragment(player, "gui.stats-total-level", "level", String.valueOf(totalLevel(data)))));

        inv.setItem(SLOT_BACK, icon(Material.ARROW, msg.getFragment(player, "gui.back")));
        player.openInventory(inv);
    }

    private ItemStack jobItem(FenvaNiaPlugin plugin, Player player, PlayerJobData data,
                              JobDefinition job, JobStats stats) {
        MessageManager msg = plugin.getMessageManager();
        List<String> lore = new ArrayList<>();
        JobProgress progress = data.getProgress(job.getId());
        // A null progress gives the not-joined line in place of level, bar and prestige.
        if (progress != null) {
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            lore.add(msg.getFragment(player, "gui.lore-level", "level", String.valueOf(progress.getLevel())));
            lore.add(progressBar(progress.getXp(), required, 20));
            if (progress.getPrestige() > 0) {
                lore.add(msg.getFragment(player, "gui.lore-prestige", "prestige", String.valueOf(progress.getPrestige())));
            }
        } else {
            lore.add(msg.getFragment(player, "gui.lore-not-joined"));
        }
        lore.add("");
        lore.add(msg.getFragment(player, "gui.stats-earned", "amount",
                plugin.getEconomyManager().format(stats.getTotalEarned(), job.getEconomyBackend())));
        lore.add(msg.getFragment(player, "gui.stats-actions", "amount", String.valueOf(stats.getActions())));
        lore.add(msg.getFragment(player, "gui.stats-time", "time", MessageManager.formatDuration(stats.getSecondsWorked())));
        // Colons in the top action key are shown as spaces, and a missing count is shown as 0.
        String top = stats.topAction();
        if (top != null) {
            Long count = stats.getActionCounts().get(top);
            lore.add(msg.getFragment(player, "gui.stats-top-action", "action", top.replace(':', ' '),
                    "amount", String.valueOf(count != null ? count : 0)));
        }
        return icon(job.getIcon(), "&6&l" + plugin.getMessageManager().jobName(player, job), lore);
    }

    /**
     * Sums the levels of held jobs only; archived progress and prestige are not counted.
     */
    private static int totalLevel(PlayerJobData data) {
        int total = 0;
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            total += entry.getValue().getLevel();
        }
        return total;
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent e) {
        // Other clicks are ignored; the back button opens the job menu on its first page.
        if (e.getSlot() == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        }
    }
}
