package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

/**
 * The server fund: a repository-backed balance that collects the configured
 * tax when it cannot be deposited into the fund account.
 */
public class FundManager {

    private static final String KEY = "fund";

    private final FenvaNiaPlugin plugin;

    private double balance;
    private volatile boolean dirty;

    public FundManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        balance = plugin.getRepository().getValue(KEY);
    }

    public void save() {
        if (!dirty) {
            return;
        }
        // The flag is cleared before the write, so an add() made during setValue marks the fund
        // dirty again instead of being lost.
        dirty = false;
        plugin.getRepository().setValue(KEY, getBalance());
    }

    /**
     * Skims the configured tax from a payout and returns the remainder. The
     * tax is deposited into the configured fund account, or added to the
     * server fund if that deposit fails.
     */
    public double applyTax(double money) {
        FeatureSettings.Tax tax = plugin.getConfigManager().features().tax();
        if (!tax.enabled() || money <= 0) {
            return money;
        }
        double cut = money * tax.percent() / 100.0;
        if (cut <= 0) {
            return money;
        }
        // When the account deposit returns false, the cut goes into the fund instead.
        if (!plugin.getEconomyManager().depositAccount(tax.fundAccount(), cut)) {
            add(cut);
        }
        return money - cut;
    }

    public synchronized double getBalance() {
        return balance;
    }

    public synchronized void add(double amount) {
        balance += amount;
        dirty = true;
    }

    public synchronized boolean take(double amount) {
        // Refuses non-positive amounts and overdrafts, so the balance never drops below zero
        // through this method.
        if (amount <= 0 || amount > balance) {
            return false;
        }
        balance -= amount;
        dirty = true;
        return true;
    }
}
