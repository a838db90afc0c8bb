/*
 * Builds a paged 54-slot chest view of every reward a job defines, with the live market price
 * factored into each payout, plus a bottom row of navigation buttons. `open` gathers and sorts all
 * rewards and clamps the requested page. It then fills the top 45 slots and creates a new holder
 * that remembers the job id, the page shown and the last page. `onClick` uses that remembered
 * state to move between pages, open the perk or leaderboard screens, or return to the main menu.
 * Each page change calls `open` again, so rewards and prices are re-read from the current config
 * every time.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A paged overview of everything a job pays - every configured reward for each action type, with the live
 * market price, split across several pages so large reward lists never get cut off.
 */
public class JobInfoGUI extends GuiHolder {

    /**
     * The top five rows (slots 0-44) hold entries. Slots 45-53 form the bottom row, which is
     * reserved for the control buttons below.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_PERKS = 47;
    private static final int SLOT_BACK = 49;
    private static final int SLOT_TOP = 51;
    private static final int SLOT_NEXT = 53;

    private final String jobId;
    private final int page;
    private final int maxPage;

    private JobInfoGUI(String jobId, int page, int maxPage) {
        this.jobId = jobId;
        this.page = page;
        this.maxPage = maxPage;
    }

    private record Entry(ActionType type, String key, ActionReward reward) {
    }

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        open(plugin, player, job, 0);
    }

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job, int page) {
        if (job == null) {
            return;
        }
        // Gather every action the job pays for, across every action type.
        List<Entry> entries = new ArrayList<>();
        for (ActionType type : ActionType.values()) {
            for (Map.Entry<String, ActionReward> e : job.getActions(type).entrySet()) {
                entries.add(new Entry(type, e.getKey(), e.getValue()));
            }
        }
        // Entries are ordered by action type in enum declaration order, then alphabetically by
        // key, so a given page shows the same entries on every open.
        entries.sort((a, b) -> a.type() == b.type()
                ? a.key().compareTo(b.key()) : a.type().compareTo(b.type()));

        // Integer division truncates toward zero. With 0 entries, (-1)/45 is 0, which gives one
        // empty page. With 45 entries, 44/45 is 0. With 46 entries the result is 1, so a second
        // page appears.
        int maxPage = Math.max(0, (entries.size() - 1) / PAGE_SIZE);
        // Clamps the requested page into 0..maxPage. For example, page 5 with maxPage 1 becomes 1,
        // and a negative page becomes 0.
        int current = Math.max(0, Math.min(page, maxPage));

        JobInfoGUI holder = new JobInfoGUI(job.getId(), current, maxPage);
        Inventory inventory = holder.create(54, plugin.getMessageManager().getFragment(player,
                "gui.title-info", "job", plugin.getMessageManager().jobName(player, job)));

        // Example: page 1 with 50 entries gives from=45 and to=50, so entries 45-49 land in slots
        // 0-4.
        int from = current * PAGE_SIZE;
        int to = Math.min(entries.size(), from + PAGE_SIZE);
        for (int i = from; i < to; i++) {
            Entry entry = entries.get(i);
            inventory.setItem(i - from, buildEntry(plugin, player, entry, job));
        }

        // Arrows are placed only when a page exists in that direction. `onClick` rechecks the same
        // bounds, so clicking an empty arrow slot does nothing.
        if (current > 0) {
            inventory.setItem(SLOT_PREV, icon(Material.ARROW,
                    plugin.getMessageManager().getFragment(player, "gui.previous-page")));
        }
        if (current < maxPage) {
            inventory.setItem(SLOT_NEXT, icon(Material.ARROW,
                    plugin.getMessageManager().getFragment(player, "gui.next-page")));
        }

        // The job summary doubles as the back button. A click on SLOT_BACK returns to the main
        // menu.
        inventory.setItem(SLOT_BACK, buildSummary(plugin, player, job));
        // The perks button appears only when the feature is enabled and this job has perks.
        // `onClick` repeats the same test because the slot may be empty.
        if (plugin.getConfigManager().features().perks().enabled()
                && !plugin.getConfigManager().getPerks(job.getId()).isEmpty()) {
            inventory.setItem(SLOT_PERKS, icon(Material.NETHER_STAR,
                    plugin.getMessageManager().getFragment(player, "gui.perks-button")));
        }
        inventory.setItem(SLOT_TOP, icon(Material.GOLDEN_HELMET,
                plugin.getMessageManager().getFragment(player, "gui.top-button")));
        player.openInventory(inventory);
    }

    private static ItemStack buildEntry(FenvaNiaPlugin plugin, Player player, Entry entry, JobDefinition job) {
        Material material = materialFor(entry.key());
        // The price factor scales the configured money. A factor of 1.0 leaves the payout
        // unchanged.
        double market = plugin.getBalanceManager().priceFactor(entry.type(), entry.key());
        List<String> lore = new ArrayList<>(List.of(
                plugin.getMessageManager().getFragment(player, "gui.lore-action", "action", entry.type().name()),
                plugin.getMessageManager().getFragment(player, "gui.lore-money", "money",
                        plugin.getEconomyManager().format(entry.reward().money() * market,
                                job.getEconomyBackend())),
                plugin.getMessageManager().getFragment(player, "gui.lore-reward-xp",
                        "xp", String.valueOf((int) entry.reward().xp()))));
        // The market line is shown only when the factor deviates by more than one percentage
        // point. For example, 1.25 adds an "up" line with 25, 0.8 adds a "down" line with 20, and
        // 0.995 adds nothing.
        if (Math.abs(market - 1.0) > 0.01) {
            lore.add(plugin.getMessageManager().getFragment(player,
                    market > 1.0 ? "gui.lore-market-up" : "gui.lore-market-down",
                    "percent", String.valueOf(Math.round(Math.abs(market - 1.0) * 100))));
        }
        return icon(material, "&e" + entry.key(), lore);
    }

    private static ItemStack buildSummary(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        List<String> lore = new ArrayList<>();
        lore.add("&7" + plugin.getMessageManager().jobDescription(player, job));

        // When this lookup returns null, the level, XP and progress-bar lines are left out.
        JobProgress progress = plugin.getJobManager().getData(player.getUniqueId()).getProgress(job.getId());
        if (progress != null) {
            // The XP goal is the requirement for the next level. For example, level 4 shows the
            // value of `xpForLevel(5)`.
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            lore.add("");
            lore.add(plugin.getMessageManager().getFragment(player, "gui.lore-level",
                    "level", String.valueOf(progress.getLevel())));
            lore.add(plugin.getMessageManager().getFragment(player, "gui.lore-xp", "xp",
                    String.valueOf((int) progress.getXp()), "required", String.valueOf((int) required)));
            lore.add(progressBar(progress.getXp(), required, 20));
        }

        if (!job.getTitles().isEmpty()) {
            lore.add("");
            lore.add(plugin.getMessageManager().getFragment(player, "gui.lore-titles-header"));
            for (JobTitle title : job.getTitles()) {
                lore.add("&8- &7Lvl &e" + title.fromLevel() + " &8- &f"
                        + plugin.getMessageManager().titleName(player, job, title));
            }
        }
        lore.add("");
        lore.add(plugin.getMessageManager().getFragment(player, "gui.back"));
        return icon(job.getIcon(), "&6&l" + plugin.getMessageManager().jobName(player, job), lore);
    }

    /** Resolves a reward key to its item material, falling back to paper when it names no item. */
    private static Material materialFor(String key) {
        Material material = Material.matchMaterial(key);
        // `matchMaterial` returns null for unknown names, and `isItem` rejects materials that have
        // no item form. Both cases fall back to paper.
        return material != null && material.isItem() ? material : Material.PAPER;
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        // The job is resolved again from its stored id and may be null. Each `open` target that
        // takes a job returns early on null, so nothing opens.
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        int slot = event.getSlot();
        if (slot == SLOT_PREV && page > 0) {
            open(plugin, player, job, page - 1);
        } else if (slot == SLOT_NEXT && page < maxPage) {
            open(plugin, player, job, page + 1);
        } else if (slot == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        } else if (slot == SLOT_PERKS && plugin.getConfigManager().features().perks().enabled()
                && !plugin.getConfigManager().getPerks(jobId).isEmpty()) {
            PerkGUI.open(plugin, player, job);
        } else if (slot == SLOT_TOP) {
            JobTopGUI.open(plugin, player, job);
        }
    }
}
