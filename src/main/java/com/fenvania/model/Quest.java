/*
 * Template for one daily or weekly quest tied to a job: the action type and targets that count
 * toward it, an amount range, money, XP and command rewards, and a required level. matches decides
 * whether a performed action counts by comparing the type exactly and the key case-insensitively
 * against the target whitelist.
 */
package com.fenvania.model;

import com.fenvania.api.ActionType;

import java.util.List;

import org.bukkit.Material;

/**
 * Sablona dennej alebo tyzdennej misie.
 */
public class Quest {

    private final String id;
    private final String jobId;
    private final ActionType actionType;
    private final List<String> targets;     // prazdne = kazdy objekt; inak whitelist
    private final String displayName;
    private final Material icon;
    /**
     * Bounds of the amount range, stored exactly as given.
     */
    private final int minAmount;
    private final int maxAmount;
    private final double rewardMoney;
    private final double rewardXp;
    private final List<String> rewardCommands;
    /**
     * Job level the quest needs; matches does not check it, so callers must.
     */
    private final int requiredLevel;
    /** True pre tyzdenne misie, false pre denne. */
    private final boolean weekly;

    public Quest(String id, String jobId, ActionType actionType, List<String> targets, String displayName,
                 Material icon, int minAmount, int maxAmount, double rewardMoney, double rewardXp,
                 List<String> rewardCommands, int requiredLevel, boolean weekly) {
        this.id = id;
        this.jobId = jobId;
        this.actionType = actionType;
        this.targets = targets;
        this.displayName = displayName;
        this.icon = icon;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.rewardMoney = rewardMoney;
        this.rewardXp = rewardXp;
        this.rewardCommands = rewardCommands;
        this.requiredLevel = requiredLevel;
        this.weekly = weekly;
    }

    /** Sedi zadany typ akcie a kluc s tym, co pozaduje misia. */
    public boolean matches(ActionType type, String key) {
        // Enum constants compare by identity, so a different action type is rejected before any
        // key is examined.
        if (type != actionType) {
            return false;
        }
        // An empty whitelist accepts every key for the matching type.
        if (targets.isEmpty()) {
            return true;
        }
        for (String target : targets) {
            // Example: target OAK_LOG matches key oak_log. A null key matches no target, because
            // equalsIgnoreCase returns false for null.
            if (target.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public String getId() { return id; }
    public String getJobId() { return jobId; }
    public ActionType getActionType() { return actionType; }
    public List<String> getTargets() { return targets; }
    public String getDisplayName() { return displayName; }
    public Material getIcon() { return icon; }
    public int getMinAmount() { return minAmount; }
    public int getMaxAmount() { return maxAmount; }
    public double getRewardMoney() { return rewardMoney; }
    public double getRewardXp() { return rewardXp; }
    public List<String> getRewardCommands() { return rewardCommands; }
    public int getRequiredLevel() { return requiredLevel; }
    public boolean isWeekly() { return weekly; }
}
