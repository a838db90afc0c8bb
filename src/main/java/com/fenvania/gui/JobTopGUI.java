/*
 * Shows up to 26 leaderboard entries for one job, in the order the leaderboard cache returns them,
 * in a 27-slot inventory. The last slot holds a back button that leads to the main menu.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.storage.PlayerJobRepository;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Shows the top players of a job, taken from the leaderboard cache, with their level and prestige.
 */
public class JobTopGUI extends GuiHolder {

    private static final int SIZE = 27;
    /**
     * Slot 26 is the last slot of the three-row inventory, which leaves slots 0-25 for ranks.
     */
    private static final int SLOT_BACK = SIZE - 1;

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        if (job == null) {
            return;
        }
        List<PlayerJobRepository.TopEntry> board = plugin.getLeaderboardCache().get(job.getId());
        // Caps the list at 26 entries. An empty board yields an empty sublist, so only the back
        // button is drawn.
        render(plugin, player, job, board.subList(0, Math.min(SIZE - 1, board.size())));
    }

    private static void render(FenvaNiaPlugin plugin, Player player, JobDefinition job,
                               List<PlayerJobRepository.TopEntry> top) {
        JobTopGUI holder = new JobTopGUI();
        Inventory inventory = holder.create(SIZE, plugin.getMessageManager().getFragment(player,
                "gui.title-top", "job", plugin.getMessageManager().jobName(player, job)));
        for (int i = 0; i < top.size() && i < SIZE - 1; i++) {
            PlayerJobRepository.TopEntry entry = top.get(i);
            // The rank shown is the list position plus one, so the numbering depends entirely on
            // the cache's ordering.
            inventory.setItem(i, icon(Material.PLAYER_HEAD, "&6#" + (i + 1) + " &f" + entry.name(),
                    plugin.getMessageManager().getFragment(player, "gui.lore-level", "level",
                            String.valueOf(entry.level())),
                    plugin.getMessageManager().getFragment(player, "gui.lore-prestige", "prestige",
                            String.valueOf(entry.prestige()))));
        }
        inventory.setItem(SLOT_BACK, icon(job.getIcon(),
                "&6&l" + plugin.getMessageManager().jobName(player, job),
                plugin.getMessageManager().getFragment(player, "gui.back")));
        player.openInventory(inventory);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        // Only the back slot reacts. Clicks anywhere else do nothing here.
        if (event.getSlot() == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        }
    }
}
