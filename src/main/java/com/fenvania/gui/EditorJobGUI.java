/*
 * Edits one job's settings from a chest menu. The top row holds name, description, icon, mcmmo
 * skill, titles and delete, and from slot 18 on there is one button per action type that opens
 * that type's reward table. Text fields are collected through chat prompts whose callbacks write
 * through the job editor and then rebuild the menu, while the icon is taken from the held item at
 * once. open records the action types in slot order, so onClick can turn a slot offset back into a
 * type.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.manager.ChatInputManager;
import com.fenvania.manager.JobEditor;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Edits one job: identity, display, and an entry point for each reward table. */
public class EditorJobGUI extends GuiHolder {

    private static final int SLOT_NAME = 0;
    private static final int SLOT_DESCRIPTION = 1;
    private static final int SLOT_ICON = 2;
    private static final int SLOT_MCMMO = 3;
    private static final int SLOT_TITLE = 4;
    private static final int SLOT_DELETE = 8;
    private static final int ACTION_START = 18; // first reward-table slot, one per ActionType

    private final String jobId;
    /**
     * Index i holds the action type drawn at slot ACTION_START + i.
     */
    private final List<ActionType> actionSlots = new ArrayList<>();

    private EditorJobGUI(String jobId) {
        this.jobId = jobId;
    }

    public static void open(FenvaNiaPlugin plugin, Player player, String jobId) {
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        if (job == null) {
            plugin.getMessageManager().send(player, "general.unknown-job", "job", jobId);
            return;
        }
        // The holder keeps the id as stored in the job definition, and every later click and
        // prompt uses that id.
        EditorJobGUI holder = new EditorJobGUI(job.getId());
        Inventory inv = holder.create(54, plugin.getMessageManager().getFragment(player,
                "gui.title-editor-job", "job", job.getDisplayName()));
        MessageManager messages = plugin.getMessageManager();

        inv.setItem(SLOT_NAME, icon(Material.NAME_TAG,
                messages.getFragment(player, "gui.editor-name"), "&7" + job.getDisplayName()));
        inv.setItem(SLOT_DESCRIPTION, icon(Material.WRITABLE_BOOK,
                messages.getFragment(player, "gui.editor-description"), "&7" + job.getDescription()));
        inv.setItem(SLOT_ICON, icon(job.getIcon(),
                messages.getFragment(player, "gui.editor-icon"), "&7" + job.getIcon().name()));
        inv.setItem(SLOT_MCMMO, icon(Material.EXPERIENCE_BOTTLE,
                messages.getFragment(player, "gui.editor-mcmmo"), "&7" + (job.getMcmmoSkill() != null ? job.getMcmmoSkill() : "-")));
        inv.setItem(SLOT_TITLE, icon(Material.GOLDEN_HELMET,
                messages.getFragment(player, "gui.editor-titles"), titleLore(job)));
        inv.setItem(SLOT_DELETE, icon(Material.BARRIER,
                messages.getFragment(player, "gui.editor-delete")));

        int slot = ACTION_START;
        for (ActionType type : ActionType.values()) {
            // The 54-slot menu fits at most 36 action-type buttons, and this check stops placement
            // past the last slot.
            if (slot >= 54) {
                break;
            }
            int entries = job.getActions(type).size();
            holder.actionSlots.add(type);
            // A chest marks a table that has entries and a barrel marks an empty one.
            inv.setItem(slot++, icon(entries > 0 ? Material.CHEST : Material.BARREL, "&e" + type.name(),
                    messages.getFragment(player, "gui.editor-entries", "count", String.valueOf(entries)),
                    "",
                    messages.getFragment(player, "gui.editor-open")));
        }
        player.openInventory(inv);
    }

    /**
     * Each title renders as its starting level and full name; a job with no titles shows a single
     * dash so the item still has lore.
     */
    private static List<String> titleLore(JobDefinition job) {
        List<String> lore = new ArrayList<>();
        for (JobTitle title : job.getTitles()) {
            lore.add("&8- &7Lvl &e" + title.fromLevel() + " &8- &f" + title.fullName());
        }
        if (lore.isEmpty()) {
            lore.add("&8-");
        }
        return lore;
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        // The job is fetched again because it may have been deleted since the menu opened, in
        // which case clicks do nothing.
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        if (job == null) {
            return;
        }
        int slot = event.getSlot();
        JobEditor editor = plugin.getJobEditor();
        ChatInputManager input = plugin.getChatInputManager();

        switch (slot) {
            case SLOT_NAME -> input.request(player, "editor.prompt-name", value -> {
                editor.setField(jobId, "display-name", value);
                reopen(plugin, player);
            });

            case SLOT_DESCRIPTION -> input.request(player, "editor.prompt-description", value -> {
                editor.setField(jobId, "description", value);
                reopen(plugin, player);
            });

            case SLOT_ICON -> {
                Material held = player.getInventory().getItemInMainHand().getType();
                if (held.isAir()) {
                    plugin.getMessageManager().send(player, "editor.need-item");
                    return;
                }
                editor.setField(jobId, "icon", held.name());
                plugin.getMessageManager().send(player, "editor.icon-set", "material", held.name());
                open(plugin, player, jobId);
            }

            case SLOT_MCMMO -> input.request(player, "editor.prompt-mcmmo", value -> {
                // Typing "none" in any case clears the skill to null, and anything else is stored
                // uppercased.
                editor.setField(jobId, "mcmmo-skill", value.equalsIgnoreCase("none") ? null : value.toUpperCase());
                reopen(plugin, player);
            });

            case SLOT_TITLE -> input.request(player, "editor.prompt-title", value -> {
                // The limit of 3 keeps semicolons inside the full name, so "10;Novice;Novice;
                // Miner" gives level 10, short name "Novice" and full name "Novice; Miner";
                // without a third part, the full name repeats the short name.
                String[] parts = value.split(";", 3);
                if (parts.length < 2) {
                    plugin.getMessageManager().send(player, "editor.invalid-title");
                    return;
                }
                try {
                    int level = Integer.parseInt(parts[0].trim());
                    String shortName = parts[1].trim();
                    String fullName = parts.length > 2 ? parts[2].trim() : shortName;
                    editor.setTitle(jobId, level, shortName, fullName);
                    reopen(plugin, player);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(player, "editor.invalid-number", "value", parts[0]);
                }
            });

            case SLOT_DELETE -> {
                // Deletion needs a shift-click; a plain click only sends the confirmation hint.
                if (event.isShiftClick()) {
                    editor.deleteJob(jobId);
                    plugin.getMessageManager().send(player, "editor.job-deleted", "job", jobId);
                    EditorGUI.open(plugin, player);
                } else {
                    plugin.getMessageManager().send(player, "editor.delete-confirm");
                }
            }

            default -> {
                // Slot 20 maps to index 2, the third recorded action type; slots beyond the
                // recorded types are ignored.
                int index = slot - ACTION_START;
                if (index >= 0 && index < actionSlots.size()) {
                    EditorActionGUI.open(plugin, player, jobId, actionSlots.get(index));
                }
            }
        }
    }

    /**
     * Prompt callbacks run after the chat reply, so the menu is rebuilt from the updated job; if
     * the job is gone by then, open reports it as unknown.
     */
    private void reopen(FenvaNiaPlugin plugin, Player player) {
        open(plugin, player, jobId);
    }
}
