/*
 * Describes an item that, when found in a configured slot, multiplies a player's money and/or XP
 * income for some or all jobs. matches filters an ItemStack first by material and then by optional
 * name and lore fragments, compared after color codes are stripped and the text is lowercased.
 * appliesTo filters by job id, and the slot and both multipliers are only stored here for callers
 * to apply.
 */
package com.fenvania.model;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Predmet, ktory pri drzani v ruke, offhande alebo na tele nasobi hracov
 * prijem a/alebo XP. Match je podla materialu a casti nazvu/loru.
 */
public class BoostItem {

    public enum Slot { HAND, OFFHAND, ARMOR, ANY }

    private final String id;
    private final Material material;
    private final String nameContains;   // cast nazvu predmetu (case-insensitive), null = netreba
    private final String loreContains;   // cast loru, null = netreba
    private final Slot slot;
    private final List<String> jobs;     // prazdne = plati pre kazdu pracu
    private final double moneyMultiplier;
    private final double xpMultiplier;

    public BoostItem(String id, Material material, String nameContains, String loreContains,
                     Slot slot, List<String> jobs, double moneyMultiplier, double xpMultiplier) {
        this.id = id;
        this.material = material;
        this.nameContains = nameContains;
        this.loreContains = loreContains;
        this.slot = slot;
        this.jobs = jobs;
        this.moneyMultiplier = moneyMultiplier;
        this.xpMultiplier = xpMultiplier;
    }

    /** Sedi stack s definiciou? false, ak nesedi material, nazov alebo lore. */
    public boolean matches(ItemStack item) {
        if (item == null || item.getType() != material) {
            return false;
        }
        // With no name or lore fragment configured, the material alone decides, so stacks without
        // item meta still match.
        if (nameContains == null && loreContains == null) {
            return true;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        if (nameContains != null) {
            // A stack with no custom display name is compared as blank text.
            String display = meta.hasDisplayName() ? strip(meta.getDisplayName()) : "";
            if (!display.contains(strip(nameContains))) {
                return false;
            }
        }
        if (loreContains != null) {
            List<String> lore = meta.getLore();
            if (lore == null) {
                return false;
            }
            String needle = strip(loreContains);
            boolean found = false;
            // The lore fragment must appear within a single lore line; text split across two lines
            // does not match.
            for (String line : lore) {
                if (strip(line).contains(needle)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes two-character color codes introduced by & or § (a digit, a-f, k-o or r, in either
     * case), then lowercases with the root locale. For example, "&6Golden §lPick" becomes "golden
     * pick".
     */
    private static String strip(String input) {
        return input.replaceAll("(?i)[&§][0-9a-fk-or]", "").toLowerCase(Locale.ROOT);
    }

    public boolean appliesTo(String jobId) {
        // jobId is lowercased before the lookup, so the configured list matches only when it holds
        // lowercase ids; an empty list accepts every job.
        return jobs.isEmpty() || jobs.contains(jobId.toLowerCase(Locale.ROOT));
    }

    public String getId() { return id; }
    public Slot getSlot() { return slot; }
    public double getMoneyMultiplier() { return moneyMultiplier; }
    public double getXpMultiplier() { return xpMultiplier; }
}
