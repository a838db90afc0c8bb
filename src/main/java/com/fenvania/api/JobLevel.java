package com.fenvania.api;

/** Level state of a player in a job */
public record JobLevel(int level, double xp, int prestige) {
}
