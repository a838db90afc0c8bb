/*
 * Builds a 54-slot perk screen for one job: a header with the player's available points, up to 36
 * perks in slots 9-44, and a back button. While filling the slots, `open` records each perk id in
 * the holder's `perkIds` in slot order. `onClick` converts the clicked slot back into a perk id
 * and passes it to `PerkManager.buy`. It then reports the result to the player and reopens the
 * screen so the points and lore reflect the purchase. Each perk's lore combines its level, a
 * progress bar, its current and next effect, any structure-ping unlocks, its cost, its
 * requirements and a status line.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.PerkManager;
import com.fenvania.manager.StructurePingManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.StructurePingSettings;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The perk tree of one job. Each perk shows its current level, upgrade cost, prerequisites and a progress bar.
 */
public class PerkGUI extends GuiHolder {

    private static final int SLOT_HEADER = 4;
    private static final int FIRST_PERK = 9;
    private static final int LAST_PERK = 44;
    private static final int SLOT_BACK = 49;

    private final String jobId;
    /**
     * Filled during `open` in the same order as the slots, so slot 9+i holds `perkIds.get(i)`.
     * This order is the only mapping `onClick` has from slot to perk.
     */
    private final List<String> perkIds = new ArrayList<>();

    private PerkGUI(String jobId) {
        this.jobId = jobId;
    }

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        if (job == null) {
            return;
        }
        MessageManager messages = plugin.getMessageManager();
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());

        PerkGUI holder = new PerkGUI(job.getId());
        Inventory inventory = holder.create(54,
                messages.getFragment(player, "gui.title-perks", "job", messages.jobName(player, job)));

        // Points are computed once and passed to every `buildPerk` call, which uses them to choose
        // between the buy and no-points status lines.
        int points = plugin.getPerkManager().availablePoints(data, job.getId());
        inventory.setItem(SLOT_HEADER, icon(job.getIcon(), "&6&l" + messages.jobName(player, job),
                messages.getFragment(player, "gui.perk-points", "points", String.valueOf(points)),
                messages.getFragment(player, "gui.perk-points-hint",
                        "level", String.valueOf(plugin.getConfigManager().features().perks()
                                .pointsPerLevel()),
                        "prestige", String.valueOf(plugin.getConfigManager().features().perks()
                                .pointsPerPrestige()))));

        // The loop stops once slot 44 is passed, so at most 36 perks (44-9+1) are shown. Perks
        // beyond that are neither displayed nor clickable.
        int slot = FIRST_PERK;
        for (PerkDefinition perk : plugin.getConfigManager().getPerks(job.getId()).values()) {
            if (slot > LAST_PERK) {
                break;
            }
            holder.perkIds.add(perk.id());
            inventory.setItem(slot++, buildPerk(plugin, player, data, perk, points));
        }

        if (holder.perkIds.isEmpty()) {
            // Slot 22 is the middle of the third row. A click there finds no entry in the empty
            // `perkIds` list and is ignored.
            inventory.setItem(22, icon(Material.BARRIER, messages.getFragment(player, "gui.perks-empty")));
        }

        inventory.setItem(SLOT_BACK, icon(Material.ARROW, messages.getFragment(player, "gui.back")));
        player.openInventory(inventory);
    }

    private static ItemStack buildPerk(FenvaNiaPlugin plugin, Player player, PlayerJobData data,
                                       PerkDefinition perk, int points) {
        MessageManager messages = plugin.getMessageManager();
        int level = data.getPerkLevel(perk.jobId(), perk.id());
        // A maxed perk has its cost line, next-level value preview and next ping targets hidden.
        boolean maxed = level >= perk.maxLevel();

        List<String> lore = new ArrayList<>();
        String description = messages.perkDescription(player, perk);
        if (!description.isEmpty()) {
            lore.add("&7" + description);
        }
        lore.add("");
        lore.add(messages.getFragment(player, "gui.perk-level",
                "level", String.valueOf(level), "max", String.valueOf(perk.maxLevel())));
        lore.add(progressBar(level, perk.maxLevel(), 10));
        // `describeValue` returns null for perk types without a percentage effect, and then no
        // value line is added.
        String value = describeValue(perk, level);
        if (value != null) {
            lore.add(messages.getFragment(player, "gui.perk-value", "value", value));
        }

        // Structure-Ping perks unlock structure targets per level - show which ones the current level grants
        // and which the next level adds.
        if (perk.type() == PerkDefinition.Type.STRUCTURE_PING) {
            StructurePingSettings ping = plugin.getConfigManager().getStructurePing();
            StructurePingManager pings = plugin.getStructurePingManager();
            List<StructurePingSettings.Target> now = ping.unlocked(level);
            if (!now.isEmpty()) {
                lore.add(messages.getFragment(player, "gui.perk-ping-unlocked",
                        "targets", pings.targetNames(player, now)));
            }
            if (!maxed) {
                // Working on a copy keeps `removeAll` from changing the list that `unlocked`
                // returned. For example, if level 1 unlocks A and level 2 unlocks A and B, the
                // "next" line lists only B.
                List<StructurePingSettings.Target> next = new ArrayList<>(ping.unlocked(level + 1));
                next.removeAll(now);
                if (!next.isEmpty()) {
                    lore.add(messages.getFragment(player, "gui.perk-ping-next",
                            "targets", pings.targetNames(player, next)));
                }
            }
        }
        if (!maxed) {
            lore.add(messages.getFragment(player, "gui.perk-cost", "cost", String.valueOf(perk.cost())));
        }
        if (perk.requiredLevel() > 0) {
            lore.add(messages.getFragment(player, "gui.perk-required-level",
                    "level", String.valueOf(perk.requiredLevel())));
        }
        // A null `requires` means no prerequisite. If the required perk id no longer resolves, its
        // raw id is shown instead of a name.
        if (perk.requires() != null) {
            PerkDefinition required = plugin.getConfigManager().getPerk(perk.jobId(), perk.requires());
            lore.add(messages.getFragment(player, "gui.perk-requires",
                    "perk", required != null ? messages.perkName(player, required) : perk.requires()));
        }

        lore.add("");
        // Maxed takes precedence, then the point comparison. This line is only a hint, since
        // `PerkManager.buy` decides the actual purchase.
        if (maxed) {
            lore.add(messages.getFragment(player, "gui.perk-maxed"));
        } else if (points >= perk.cost()) {
            lore.add(messages.getFragment(player, "gui.perk-buy"));
        } else {
            lore.add(messages.getFragment(player, "gui.perk-no-points"));
        }

        // The icon shows state: an enchanted book when maxed, the perk's own icon once bought, and
        // gray dye before the first level. Owned perks get a green name, unowned ones yellow.
        Material material = maxed ? Material.ENCHANTED_BOOK : level > 0 ? perk.icon() : Material.GRAY_DYE;
        return icon(material, (level > 0 ? "&a" : "&e") + messages.perkName(player, perk), lore);
    }

    /** Renders the current (and, if available, next-level) effect of a perk for the lore. */
    private static String describeValue(PerkDefinition perk, int level) {
        // All four percentage types format alike: the current value, then an arrow to the next
        // level's value unless maxed. For example, `valueAt(2)=0.1` and `valueAt(3)=0.15` at level
        // 2 of 5 yield "10% &8-> &a15%".
        return switch (perk.type()) {
            case XP_BONUS, MONEY_BONUS -> {
                String now = percent(perk.valueAt(level));
                yield level >= perk.maxLevel() ? now
                        : now + " &8-> &a" + percent(perk.valueAt(level + 1));
            }
            case DOUBLE_DROP -> {
                String now = percent(perk.valueAt(level));
                yield level >= perk.maxLevel() ? now
                        : now + " &8-> &a" + percent(perk.valueAt(level + 1));
            }
            case RARE_CATCH -> {
                String now = percent(perk.valueAt(level));
                yield level >= perk.maxLevel() ? now
                        : now + " &8-> &a" + percent(perk.valueAt(level + 1));
            }
            default -> null;
        };
    }

    /** 0.1 -> "10%", 1.25 -> "125%", 0.125 -> "12.5%" (at most one decimal, locale-stable). */
    private static String percent(double value) {
        // Rounded to one decimal first, so 3 * 0.05 (15.000000000000002) prints "15%".
        double scaled = Math.round(value * 1000.0) / 10.0;
        // Whole values are cast to long so that 15.0 prints as "15". Other values keep one decimal
        // with a dot separator.
        return (scaled == Math.rint(scaled) ? String.valueOf((long) scaled)
                : String.format(Locale.ROOT, "%.1f", scaled)) + "%";
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        int slot = event.getSlot();

        // Back returns to the job's info screen, or to the main menu when the job no longer exists
        // in the config.
        if (slot == SLOT_BACK) {
            if (job != null) {
                JobInfoGUI.open(plugin, player, job);
            } else {
                FenvaNiaGUI.open(plugin, player);
            }
            return;
        }

        // Slots before 9, and slots past the last listed perk, fall outside `perkIds`. This also
        // covers the header, the back button and the empty-list marker.
        int index = slot - FIRST_PERK;
        if (job == null || index < 0 || index >= perkIds.size()) {
            return;
        }
        // The perk is looked up again by id, and the click is ignored if that id is no longer in
        // the config.
        PerkDefinition perk = plugin.getConfigManager().getPerk(jobId, perkIds.get(index));
        if (perk == null) {
            return;
        }

        // `buy` performs every eligibility check and the purchase itself. This screen only reacts
        // to the returned result.
        PerkManager.BuyResult result = plugin.getPerkManager().buy(player, jobId, perk.id());
        MessageManager messages = plugin.getMessageManager();
        switch (result) {
            // The level is read after the purchase, so the message shows the new level.
            case SUCCESS -> messages.send(player, "perk.bought",
                    "perk", messages.perkName(player, perk),
                    "level", String.valueOf(plugin.getJobManager().getData(player.getUniqueId())
                            .getPerkLevel(jobId, perk.id())));
            case MAXED -> messages.send(player, "perk.maxed");
            case NOT_JOINED -> messages.send(player, "job.not-joined");
            case LEVEL_TOO_LOW -> messages.send(player, "perk.level-too-low",
                    "level", String.valueOf(perk.requiredLevel()));
            case MISSING_REQUIREMENT -> {
                PerkDefinition required = plugin.getConfigManager().getPerk(jobId, perk.requires());
                messages.send(player, "perk.missing-requirement",
                        "perk", required != null ? messages.perkName(player, required) : perk.requires());
            }
            case NOT_ENOUGH_POINTS -> messages.send(player, "perk.not-enough-points",
                    "cost", String.valueOf(perk.cost()));
            case DISABLED -> messages.send(player, "perk.disabled");
            // Any other result is not reported to the player.
            default -> {
            }
        }

        if (result == PerkManager.BuyResult.SUCCESS) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.6f);
        }
        // Reopening rebuilds the screen with the updated points and levels. The job is non-null
        // here because the check above returns on null.
        open(plugin, player, job);
    }
}
