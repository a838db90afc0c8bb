/*
 * Holds one job's configuration: for each action type, a map from an upper-cased target key to its
 * reward, plus level titles kept sorted by starting level and optional McMMO skill, McMMO XP
 * factor and economy backend settings. Loading code fills it through addAction, addTitle and the
 * setters. Lookups then go through getReward, which falls back to an ANY entry, and getTitleFor,
 * which relies on the sorted title order.
 */
package com.fenvania.model;

import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.Job;
import com.fenvania.api.JobTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/**
 * Konfiguracna definicia prace — co hrac ziska za ktoru akciu a ake
 * titulky ma podla levelu.
 */
public class JobDefinition implements Job {

    private final String id;
    private final String displayName;
    private final String description;
    private final Material icon;
    /**
     * An inner map is created on the first addAction for a type, so hasAction is true only for
     * types that have at least one reward.
     */
    private final Map<ActionType, Map<String, ActionReward>> actions = new EnumMap<>(ActionType.class);
    private final List<JobTitle> titles = new ArrayList<>();
    private String mcmmoSkill;
    private double mcmmoXpFactor = 1.0;
    private String economyBackend;

    public JobDefinition(String id, String displayName, String description, Material icon) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
    }

    public void addAction(ActionType type, String key, ActionReward reward) {
        // Keys are upper-cased with the default locale, so "stone" and "STONE" share one slot and
        // a later reward for the same key replaces the earlier one.
        actions.computeIfAbsent(type, t -> new HashMap<>()).put(key.toUpperCase(), reward);
    }

    @Override
    public ActionReward getReward(ActionType type, String key) {
        Map<String, ActionReward> map = actions.get(type);
        if (map == null) {
            return null;
        }
        ActionReward reward = map.get(key.toUpperCase());
        // An exact key wins, and otherwise the entry stored under ANY acts as a wildcard. For
        // example, with STONE and ANY registered, key dirt yields the ANY reward; with no ANY
        // entry it yields null.
        return reward != null ? reward : map.get("ANY");
    }

    public boolean hasAction(ActionType type) {
        return actions.containsKey(type);
    }

    public Map<String, ActionReward> getActions(ActionType type) {
        // Returns the live inner map for a configured type, or an immutable empty map for any
        // other type.
        return actions.getOrDefault(type, Map.of());
    }

    @Override
    public Map<ActionType, Map<String, ActionReward>> getAllActions() {
        // Only the outer map is wrapped read-only; the inner reward maps are handed out as they
        // are.
        return Collections.unmodifiableMap(actions);
    }

    public void addTitle(JobTitle title) {
        titles.add(title);
        // Re-sorting after each insert keeps the list ascending by fromLevel, which getTitleFor
        // needs in order to stop early. The sort is stable, so among titles with equal fromLevel
        // the one added later wins a lookup.
        titles.sort((a, b) -> Integer.compare(a.fromLevel(), b.fromLevel()));
    }

    @Override
    public List<JobTitle> getTitles() {
        return Collections.unmodifiableList(titles);
    }

    /** Titulok pre dany level — ten s najvyssim fromLevel, ktory je <= levelu. */
    @Override
    public JobTitle getTitleFor(int level) {
        JobTitle current = null;
        for (JobTitle title : titles) {
            // Example: with titles from levels 1, 10 and 25, level 12 selects the level-10 title
            // and the loop stops at 25; a level below the first title returns null.
            if (level >= title.fromLevel()) {
                current = title;
            } else {
                break;
            }
        }
        return current;
    }

    @Override
    public String getId() { return id; }
    @Override
    public String getDisplayName() { return displayName; }
    @Override
    public String getDescription() { return description; }
    @Override
    public Material getIcon() { return icon; }

    public String getMcmmoSkill() { return mcmmoSkill; }
    public void setMcmmoSkill(String mcmmoSkill) { this.mcmmoSkill = mcmmoSkill; }
    public double getMcmmoXpFactor() { return mcmmoXpFactor; }
    public void setMcmmoXpFactor(double mcmmoXpFactor) { this.mcmmoXpFactor = mcmmoXpFactor; }

    /** Per-job economy backend override. */
    @Override
    public String getEconomyBackend() { return economyBackend; }
    public void setEconomyBackend(String economyBackend) { this.economyBackend = economyBackend; }
}
