package com.fenvania.api.event;

import com.fenvania.api.ActionType;
import com.fenvania.api.Job;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Called before an action pays. Amounts changed by listeners replace the computed ones and still
 * pass through the daily and income caps; cancelling it pays nothing.
 */
public class JobPayoutEvent extends JobPlayerEvent implements Cancellable {

    /**
     * Own static list per event class, found by Bukkit through getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final ActionType actionType;
    private final String key;
    private double money;
    private double xp;
    private boolean cancelled;

    public JobPayoutEvent(Player player, Job job, ActionType actionType, String key, double money, double xp) {
        super(player, job);
        this.actionType = actionType;
        this.key = key;
        // The constructor stores the computed amounts as given; only the setters clamp, e.g.
        // setMoney(-5) stores 0.
        this.money = money;
        this.xp = xp;
    }

    public ActionType getActionType() {
        return actionType;
    }

    /** The action's target, e.g. a material or entity type name. */
    public String getKey() {
        return key;
    }

    public double getMoney() {
        return money;
    }

    /** Negative amounts are stored as zero. */
    public void setMoney(double money) {
        // A listener can lower a payout to zero but cannot make it negative.
        this.money = Math.max(0, money);
    }

    public double getXp() {
        return xp;
    }

    /** Negative amounts are stored as zero. */
    public void setXp(double xp) {
        this.xp = Math.max(0, xp);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
