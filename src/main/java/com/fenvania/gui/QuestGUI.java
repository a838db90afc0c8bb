/*
 * Draws the player's assigned quests in a 36-slot inventory after asking the quest manager to
 * refresh them. Daily quests fill slots 10-16 and weekly quests fill slots 19-25, each row holding
 * at most seven. Quest ids that no longer resolve in the config are skipped. A barrier marks an
 * empty list, and a clock in slot 31 shows both reset countdowns and acts as the back button to
 * the main menu.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.Quest;
import com.fenvania.model.QuestProgress;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Lists the daily and weekly quests assigned to a player, with progress bars and the time until the next reset.
 */
public class QuestGUI extends GuiHolder {

    private static final int SLOT_BACK = 31;

    public static void open(FenvaNiaPlugin plugin, Player player) {
        // Runs before the player's data is read, so the quests drawn below reflect whatever
        // `refreshIfNeeded` changed.
        plugin.getQuestManager().refreshIfNeeded(player);

        QuestGUI holder = new QuestGUI();
        Inventory inventory = holder.create(36, plugin.getMessageManager().getFragment(player, "gui.title-quests"));

        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // These are slot cursors for the second and third rows. Once a row reaches its last slot
        // (16 or 25), further quests of that kind are not shown.
        int daily = 10;
        int weekly = 19;
        for (Map.Entry<String, QuestProgress> entry : data.getQuests().entrySet()) {
            Quest quest = plugin.getConfigManager().getQuest(entry.getKey());
            if (quest == null) {
                continue;
            }
            if (quest.isWeekly()) {
                if (weekly <= 25) {
                    inventory.setItem(weekly++, buildQuest(plugin, player, quest, entry.getValue()));
                }
            } else if (daily <= 16) {
                inventory.setItem(daily++, buildQuest(plugin, player, quest, entry.getValue()));
            }
        }

        // Both cursors still being at their start means nothing was placed. That also happens when
        // every stored quest id failed to resolve.
        if (daily == 10 && weekly == 19) {
            inventory.setItem(13, icon(Material.BARRIER,
                    plugin.getMessageManager().getFragment(player, "gui.quests-empty")));
        }

        // Slot 31 is the middle of the bottom row. Besides showing the daily and weekly reset
        // times, it is the only slot `onClick` reacts to.
        inventory.setItem(SLOT_BACK, icon(Material.CLOCK,
                plugin.getMessageManager().getFragment(player, "gui.quests-reset",
                        "time", MessageManager.formatDuration(plugin.getQuestManager().secondsUntilReset())),
                plugin.getMessageManager().getFragment(player, "gui.quests-reset-weekly",
                        "time", MessageManager.formatDuration(
                                plugin.getQuestManager().secondsUntilWeeklyReset())),
                plugin.getMessageManager().getFragment(player, "gui.back")));
        player.openInventory(inventory);
    }

    private static ItemStack buildQuest(FenvaNiaPlugin plugin, Player player, Quest quest, QuestProgress progress) {
        JobDefinition job = plugin.getConfigManager().getJob(quest.getJobId());
        MessageManager messages = plugin.getMessageManager();
        List<String> lore = new ArrayList<>();
        if (quest.isWeekly()) {
            lore.add(messages.getFragment(player, "gui.quest-weekly"));
        }
        lore.add(messages.getFragment(player, "gui.quest-job", "job",
                job != null ? messages.jobName(player, job) : quest.getJobId()));
        lore.add(messages.getFragment(player, "gui.quest-progress",
                "progress", String.valueOf(progress.getProgress()),
                "required", String.valueOf(progress.getRequired())));
        lore.add(progressBar(progress.getProgress(), progress.getRequired(), 20));
        lore.add("");
        lore.add(messages.getFragment(player, "gui.quest-reward",
                "money", plugin.getEconomyManager().format(quest.getRewardMoney()),
                "xp", String.valueOf((int) quest.getRewardXp())));
        lore.add(progress.isClaimed()
                ? messages.getFragment(player, "gui.quest-done")
                : messages.getFragment(player, "gui.quest-open"));

        // Claimed quests are shown as lime dye in place of their own icon.
        Material material = progress.isClaimed() ? Material.LIME_DYE : quest.getIcon();
        return icon(material, "&6" + messages.questName(player, quest), lore);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        if (event.getSlot() == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        }
    }
}
