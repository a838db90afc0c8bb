/*
 * Shows one job's reward table for a single action type as a chest menu and edits it in place.
 * open builds a fresh holder whose keys list records which reward key sits in each slot, and
 * onClick maps the clicked slot back through that list to the job editor. Clicks adjust money or
 * xp in small steps, a drop removes an entry, a middle-click asks for exact values in chat, and
 * the add button uses the held item or a typed key. Every change reopens the menu, so the
 * slot-to-key list is rebuilt from the updated job rather than patched.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Edits a reward table: each entry's money/xp are adjusted by clicking. */
public class EditorActionGUI extends GuiHolder {

    /**
     * Slots 0 to 44 hold entries and the bottom row carries the buttons, so a table with more than
     * 45 keys shows only the first 45 in sorted order.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_ADD = 48;
    private static final int SLOT_BACK = 50;

    private final String jobId;
    private final ActionType type;
    private final List<String> keys = new ArrayList<>();

    private EditorActionGUI(String jobId, ActionType type) {
        this.jobId = jobId;
        this.type = type;
    }

    public static void open(FenvaNiaPlugin plugin, Player player, String jobId, ActionType type) {
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        if (job == null) {
            return;
        }
        EditorActionGUI holder = new EditorActionGUI(jobId, type);
        Inventory inv = holder.create(54, plugin.getMessageManager().getFragment(player,
                "gui.title-editor-action", "job", job.getDisplayName(), "action", type.name()));

        // Copying into a TreeMap sorts the keys alphabetically, so slot positions stay stable
        // between reopens.
        Map<String, ActionReward> rewards = new TreeMap<>(job.getActions(type));
        MessageManager messages = plugin.getMessageManager();
        int slot = 0;
        for (Map.Entry<String, ActionReward> entry : rewards.entrySet()) {
            if (slot >= PAGE_SIZE) {
                break;
            }
            // Keys are appended in the same order as slots are filled, so keys.get(slot) returns
            // the entry drawn in that slot.
            holder.keys.add(entry.getKey());
            // Xp is cast to int for display only, so a reward of 2.9 shows as 2.
            inv.setItem(slot++, icon(materialFor(entry.getKey()), "&e" + entry.getKey(),
                    messages.getFragment(player, "gui.lore-money", "money",
                            plugin.getEconomyManager().format(entry.getValue().money())),
                    messages.getFragment(player, "gui.lore-reward-xp", "xp",
                            String.valueOf((int) entry.getValue().xp())),
                    "",
                    messages.getFragment(player, "gui.editor-adjust"),
                    messages.getFragment(player, "gui.editor-exact"),
                    messages.getFragment(player, "gui.editor-remove")));
        }
        inv.setItem(SLOT_ADD, icon(Material.EMERALD,
                messages.getFragment(player, "gui.editor-add-entry")));
        inv.setItem(SLOT_BACK, icon(Material.ARROW, messages.getFragment(player, "gui.back")));
        player.openInventory(inv);
    }

    private static Material materialFor(String key) {
        // Keys that name an item material show that item; unknown names and materials without an
        // item form fall back to paper.
        Material material = Material.matchMaterial(key);
        if (material != null && material.isItem()) {
            return material;
        }
        return Material.PAPER; // keys that are not items
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == SLOT_BACK) {
            EditorJobGUI.open(plugin, player, jobId);
            return;
        }
        if (slot == SLOT_ADD) {
            addEntry(plugin, player);
            return;
        }
        // Slots past the last entry, including the empty bottom-row slots, have no key and are
        // ignored.
        if (slot < 0 || slot >= keys.size()) {
            return;
        }
        String key = keys.get(slot);
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        if (job == null) {
            return;
        }
        ActionReward current = job.getReward(type, key);
        // The entry may have been removed since the menu was drawn, in which case the click does
        // nothing.
        if (current == null) {
            return;
        }

        ClickType click = event.getClick();
        if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            plugin.getJobEditor().removeReward(jobId, type, key);
            plugin.getMessageManager().send(player, "editor.entry-removed", "key", key);
            open(plugin, player, jobId, type);
            return;
        }
        if (click == ClickType.MIDDLE) {
            promptExact(plugin, player, key);
            return;
        }

        // Money steps by 0.1 and xp by 1, and decreases are clamped at zero; for example, money of
        // 0.05 right-clicked becomes 0 rather than -0.05.
        double money = current.money();
        double xp = current.xp();
        switch (click) {
            case LEFT -> money += 0.1;
            case RIGHT -> money = Math.max(0, money - 0.1);
            case SHIFT_LEFT -> xp += 1;
            case SHIFT_RIGHT -> xp = Math.max(0, xp - 1);
            default -> {
                return;
            }
        }
        plugin.getJobEditor().setReward(jobId, type, key, money, xp);
        open(plugin, player, jobId, type);
    }

    private void promptExact(FenvaNiaPlugin plugin, Player player, String key) {
        plugin.getChatInputManager().request(player, "editor.prompt-values", value -> {
            // The reply is split on any run of semicolons, commas or spaces, so "2.5; 10" gives
            // money 2.5 and xp 10; any parts after the second are ignored.
            String[] parts = value.split("[;, ]+");
            if (parts.length < 2) {
                plugin.getMessageManager().send(player, "editor.invalid-values");
                return;
            }
            try {
                double money = Double.parseDouble(parts[0].trim());
                double xp = Double.parseDouble(parts[1].trim());
                plugin.getJobEditor().setReward(jobId, type, key, money, xp);
                plugin.getMessageManager().send(player, "editor.entry-updated", "key", key);
                open(plugin, player, jobId, type);
            } catch (NumberFormatException e) {
                plugin.getMessageManager().send(player, "editor.invalid-number", "value", value);
            }
        });
    }

    private void addEntry(FenvaNiaPlugin plugin, Player player) {
        Material held = player.getInventory().getItemInMainHand().getType();
        if (!held.isAir()) {
            // The held item becomes the key by its material name, with a starting reward of 1
            // money and 1 xp.
            plugin.getJobEditor().setReward(jobId, type, held.name(), 1, 1);
            plugin.getMessageManager().send(player, "editor.entry-added", "key", held.name());
            open(plugin, player, jobId, type);
            return;
        }
        plugin.getChatInputManager().request(player, "editor.prompt-key", value -> {
            // Typed keys are uppercased with whitespace turned into underscores, so "iron ore"
            // becomes "IRON_ORE", matching material-style names.
            String key = value.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
            if (key.isEmpty()) {
                plugin.getMessageManager().send(player, "editor.invalid-id");
                return;
            }
            plugin.getJobEditor().setReward(jobId, type, key, 1, 1);
            plugin.getMessageManager().send(player, "editor.entry-added", "key", key);
            open(plugin, player, jobId, type);
        });
    }
}
