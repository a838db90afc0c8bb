package com.fenvania.api;

/** Reward defined for an action */
public record ActionReward(double money, double xp) {
}
