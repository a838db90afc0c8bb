package com.fenvania.model;

/**
 * One quest assigned to a player. {@code claimed} means completed and rewarded; a quest is claimed
 * automatically when its progress reaches {@code required}.
 */
public class QuestProgress {

    private final String questId;
    private final int required;
    private int progress;
    private boolean claimed;

    public QuestProgress(String questId, int required, int progress, boolean claimed) {
        this.questId = questId;
        this.required = required;
        this.progress = progress;
        this.claimed = claimed;
    }

    public String getQuestId() { return questId; }

    public int getRequired() { return required; }

    public synchronized int getProgress() { return progress; }

    public synchronized boolean isClaimed() { return claimed; }

    /**
     * Adds to the progress, capped at {@code required}. Returns true only for the call that
     * completes the quest; that call also marks it claimed, so the reward is paid once.
     */
    public synchronized boolean add(int amount) {
        // A claimed quest no longer moves, and zero or negative amounts are ignored, so progress
        // never goes down here.
        if (claimed || amount <= 0) {
            return false;
        }
        // Adding as long keeps a huge amount from wrapping negative, and the result never exceeds
        // required, so the cast back is exact: progress 5, amount Integer.MAX_VALUE, required 10
        // gives 10.
        progress = (int) Math.min(required, (long) progress + amount);
        if (progress >= required) {
            claimed = true;
            return true;
        }
        return false;
    }
}
