/*
 * Lists the configured jobs in a chest menu and creates new ones. open records each shown job's id
 * in slot order, so onClick can map a clicked slot back to a job and open its editor. The create
 * button asks for an id in chat, then builds the job through the job editor, using the held item
 * as its icon or paper when the hand is empty.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Root editor screen: lists the configured jobs and creates new ones. */
public class EditorGUI extends GuiHolder {

    /**
     * At most 45 jobs are shown; any beyond that have no slot and cannot be opened from this menu.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_CREATE = 49;

    private final List<String> jobIds = new ArrayList<>();

    public static void open(FenvaNiaPlugin plugin, Player player) {
        EditorGUI holder = new EditorGUI();
        Inventory inv = holder.create(54, plugin.getMessageManager().getFragment(player, "gui.title-editor"));

        List<JobDefinition> jobs = plugin.getConfigManager().getJobList();
        for (int i = 0; i < jobs.size() && i < PAGE_SIZE; i++) {
            JobDefinition job = jobs.get(i);
            holder.jobIds.add(job.getId());
            inv.setItem(i, icon(job.getIcon(), "&6&l" + job.getDisplayName(),
                    "&7id: &f" + job.getId(),
                    "&7" + job.getDescription(),
                    "",
                    plugin.getMessageManager().getFragment(player, "gui.editor-edit")));
        }
        inv.setItem(SLOT_CREATE, icon(Material.EMERALD,
                plugin.getMessageManager().getFragment(player, "gui.editor-create")));
        player.openInventory(inv);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == SLOT_CREATE) {
            plugin.getChatInputManager().request(player, "editor.prompt-job-id", input -> {
                // The id is lowercased and stripped of everything but letters, digits and
                // underscores, so "Miner Job!" becomes "minerjob"; input containing none of those
                // is rejected.
                String id = input.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
                if (id.isEmpty()) {
                    plugin.getMessageManager().send(player, "editor.invalid-id");
                    return;
                }
                Material icon = player.getInventory().getItemInMainHand().getType();
                if (icon.isAir()) {
                    icon = Material.PAPER;
                }
                // The display name is the id with its first letter capitalized, so "minerjob"
                // gives "Minerjob"; a false result is reported with the job-exists message.
                if (plugin.getJobEditor().createJob(id, id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1), icon)) {
                    plugin.getMessageManager().send(player, "editor.job-created", "job", id);
                    EditorJobGUI.open(plugin, player, id);
                } else {
                    plugin.getMessageManager().send(player, "editor.job-exists", "job", id);
                }
            });
            return;
        }
        // Clicks on slots without a listed job, apart from the create slot, are ignored.
        if (slot >= 0 && slot < jobIds.size()) {
            EditorJobGUI.open(plugin, player, jobIds.get(slot));
        }
    }
}
