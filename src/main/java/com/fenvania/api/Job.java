package com.fenvania.api;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/**
 * A defined job.
 */
public interface Job {

    /** Identifier of the job */
    String getId();

    /**
     * Name and description shown to players, next to the internal id.
     */
    String getDisplayName();

    String getDescription();

    Material getIcon();

    /** Reward of an action on the given block or mob */
    ActionReward getReward(ActionType type, String blockOrMob);

    /** All defined actions of this job */
    Map<ActionType, Map<String, ActionReward>> getAllActions();

    /**
     * Titles by level. getTitleFor picks the title that applies to the given level.
     */
    List<JobTitle> getTitles();

    JobTitle getTitleFor(int level);

    /**
     * Id of the economy backend that pays this job's money rewards.
     */
    String getEconomyBackend();
}
