/*
 * Builds and handles a paged 54-slot menu that lists every configured job, 45 per page, with a
 * bottom row of navigation and shortcut buttons. The static open method creates a fresh holder for
 * the requested page and fills in its icons. It records each shown job id in jobIds in slot order,
 * so onClick can map a clicked slot back to a job. Clicks either reopen the menu on another page,
 * pass control to the quest, stats, perk, info or top menus, or join or leave the job and reopen
 * the same page so the icons show the change.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.command.FenvaNiaCommand;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class FenvaNiaGUI extends GuiHolder {

    /**
     * The first five rows (slots 0 to 44) hold job icons; the bottom row, slots 45 to 53, holds
     * the controls below.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_STATS = 47;
    private static final int SLOT_QUESTS = 49;
    private static final int SLOT_PERKS = 51;
    private static final int SLOT_NEXT = 53;

    /**
     * Job ids in the order their icons were placed, so list index equals inventory slot; open
     * fills it and onClick reads it.
     */
    private final List<String> jobIds = new ArrayList<>();
    /**
     * Zero-based page this holder shows, already clamped by open.
     */
    private final int page;

    private FenvaNiaGUI(int page) {
        this.page = page;
    }

    public static void open(FenvaNiaPlugin plugin, Player player) {
        open(plugin, player, 0);
    }

    public static void open(FenvaNiaPlugin plugin, Player player, int page) {
        List<JobDefinition> all = plugin.getConfigManager().getJobList();
        // This is the index of the last page, not a count: 45 jobs gives 44/45 = 0 (one page) and
        // 46 jobs gives 45/45 = 1 (two pages); an empty list gives 0, so one empty page is still
        // shown.
        int totalPages = Math.max(0, (all.size() - 1) / PAGE_SIZE);
        // Out-of-range requests are pulled into range: page 5 with last index 1 opens page 1, and
        // a negative page opens page 0.
        int clampedPage = Math.max(0, Math.min(page, totalPages));

        FenvaNiaGUI holder = new FenvaNiaGUI(clampedPage);
        // The title uses one-based numbers, so index 0 with last index 1 reads as page 1 of 2.
        Inventory inv = holder.create(54, plugin.getMessageManager().getFragment(player, "gui.title-jobs",
                "page", String.valueOf(clampedPage + 1), "pages", String.valueOf(totalPages + 1)));

        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // Read once and shared by every icon on the page to choose between the join and locked
        // hints.
        int maxJobs = plugin.getJobManager().getMaxJobs(player);
        int start = clampedPage * PAGE_SIZE;
        int end = Math.min(all.size(), start + PAGE_SIZE);
        // Job i lands in slot i - start, so job 47 on page 1 goes to slot 2, and its id is
        // appended to jobIds at that same index.
        for (int i = start; i < end; i++) {
            JobDefinition job = all.get(i);
            holder.jobIds.add(job.getId());
            inv.setItem(i - start, buildIcon(plugin, player, job, data, maxJobs));
        }

        // Arrows appear only when a page exists in that direction; the quest and perk buttons
        // depend on their config features, while the stats button is always placed.
        if (clampedPage > 0) {
            inv.setItem(SLOT_PREV, icon(Material.ARROW, plugin.getMessageManager().getFragment(player, "gui.previous-page")));
        }
        if (clampedPage < totalPages) {
            inv.setItem(SLOT_NEXT, icon(Material.ARROW, plugin.getMessageManager().getFragment(player, "gui.next-page")));
        }
        if (plugin.getConfigManager().isQuestsEnabled()) {
            inv.setItem(SLOT_QUESTS, icon(Material.BOOK, plugin.getMessageManager().getFragment(player, "gui.quests-button")));
        }
        inv.setItem(SLOT_STATS, icon(Material.WRITABLE_BOOK, plugin.getMessageManager().getFragment(player, "gui.stats-button")));
        if (plugin.getConfigManager().features().perks().enabled()) {
            inv.setItem(SLOT_PERKS, icon(Material.NETHER_STAR, plugin.getMessageManager().getFragment(player, "gui.perks-button")));
        }
        player.openInventory(inv);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent e) {
        int slot = e.getSlot();
        // On page 0 slot 45 falls through and is dropped by the bounds check below, because jobIds
        // never holds more than 45 entries.
        if (slot == SLOT_PREV && page > 0) {
            open(plugin, player, page - 1);
            return;
        }
        // There is no last-page check here: open clamps page + 1, so clicking slot 53 on the last
        // page just rebuilds the same page.
        if (slot == SLOT_NEXT) {
            open(plugin, player, page + 1);
            return;
        }
        // These feature checks mirror open; with a feature off, the click falls through and the
        // bounds check ignores it.
        if (slot == SLOT_QUESTS && plugin.getConfigManager().isQuestsEnabled()) {
            QuestGUI.open(plugin, player);
            return;
        }
        if (slot == SLOT_STATS) {
            StatsGUI.open(plugin, player);
            return;
        }
        if (slot == SLOT_PERKS && plugin.getConfigManager().features().perks().enabled()) {
            // Opens perks for the player's primary job, or sends job.none when there is none.
            JobDefinition primary = plugin.getJobManager().getPrimaryJob(player);
            if (primary == null) {
                plugin.getMessageManager().send(player, "job.none");
            } else {
                PerkGUI.open(plugin, player, primary);
            }
            return;
        }
        // Ignores negative slots, and empty or control slots past the last job icon on this page.
        if (slot < 0 || slot >= jobIds.size()) {
            return;
        }
        String jobId = jobIds.get(slot);
        // Right-click opens job info, shift-left opens perks when enabled, and shift-right opens
        // the job top menu; any other click, including shift-left with perks off, toggles
        // membership and then reopens the page to refresh its icons.
        if (e.getClick() == ClickType.RIGHT) {
            JobInfoGUI.open(plugin, player, plugin.getConfigManager().getJob(jobId));
        } else if (e.getClick() == ClickType.SHIFT_LEFT
                && plugin.getConfigManager().features().perks().enabled()) {
            PerkGUI.open(plugin, player, plugin.getConfigManager().getJob(jobId));
        } else if (e.getClick() == ClickType.SHIFT_RIGHT) {
            JobTopGUI.open(plugin, player, plugin.getConfigManager().getJob(jobId));
        } else {
            toggleJob(plugin, player, jobId);
            open(plugin, player, page);
        }
    }

    /**
     * Leaves the job if the player holds it and otherwise tries to join; returns silently if the
     * id no longer resolves to a configured job.
     */
    private void toggleJob(FenvaNiaPlugin plugin, Player player, String jobId) {
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        if (job == null) {
            return;
        }
        if (plugin.getJobManager().getData(player.getUniqueId()).hasJob(jobId)) {
            JobManager.LeaveResult result = plugin.getJobManager().leave(player, jobId);
            // The left message with old and new levels is sent only when the leave succeeded.
            if (result.left()) {
                plugin.getMessageManager().send(player, "job.left", "job", plugin.getMessageManager().jobName(player, job),
                        "old", String.valueOf(result.oldLevel()), "new", String.valueOf(result.newLevel()));
            }
        } else {
            // Both a successful join and a refusal are reported through the shared command helper.
            FenvaNiaCommand.sendJoinResult(plugin, player, job, plugin.getJobManager().join(player, jobId));
        }
    }

    /**
     * The lore runs as description, a blank line, state lines, an action hint, and finally the
     * details hint that every icon ends with.
     */
    private static ItemStack buildIcon(FenvaNiaPlugin plugin, Player player, JobDefinition job,
                                       PlayerJobData data, int maxJobs) {
        List<String> lore = new ArrayList<>();
        lore.add("&7" + plugin.getMessageManager().jobDescription(player, job));
        lore.add("");
        MessageManager msg = plugin.getMessageManager();
        if (data.hasJob(job.getId())) {
            JobProgress progress = data.getProgress(job.getId());
            // Required is the XP for the next level; both numbers are cut to whole values for
            // display, so 37.9 of 100.0 shows as 37 / 100, while the 20-character bar uses the
            // unrounded values.
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            lore.add(msg.getFragment(player, "gui.lore-level", "level", String.valueOf(progress.getLevel())));
            lore.add(msg.getFragment(player, "gui.lore-xp", "xp",
                    String.valueOf((int) progress.getXp()), "required", String.valueOf((int) required)));
            lore.add(progressBar(progress.getXp(), required, 20));
            // The prestige line appears only above zero, and the title line only when the job
            // defines a title for the current level.
            if (progress.getPrestige() > 0) {
                lore.add(msg.getFragment(player, "gui.lore-prestige", "prestige", String.valueOf(progress.getPrestige())));
            }
            JobTitle title = job.getTitleFor(progress.getLevel());
            if (title != null) {
                lore.add(msg.getFragment(player, "gui.lore-title", "title", plugin.getMessageManager().titleName(player, job, title)));
            }
            lore.add("");
            lore.add(msg.getFragment(player, "gui.item-leave"));
        } else {
            // For a job the player does not hold, the archived level is shown if one exists;
            // otherwise the not-joined line is shown.
            JobProgress archived = data.getArchivedProgress(job.getId());
            if (archived != null) {
                lore.add(msg.getFragment(player, "gui.lore-archived", "level", String.valueOf(archived.getLevel())));
            } else {
                lore.add(msg.getFragment(player, "gui.lore-not-joined"));
            }
            lore.add("");
            // The locked hint appears once the number of held jobs reaches the player's limit, for
            // example 3 held with a limit of 3.
            lore.add(data.getJobs().size() >= maxJobs
                    ? msg.getFragment(player, "gui.item-locked")
                    : msg.getFragment(player, "gui.item-join"));
        }
        lore.add(msg.getFragment(player, "gui.item-details"));
        return icon(job.getIcon(), "&6&l" + plugin.getMessageManager().jobName(player, job), lore);
    }
}
