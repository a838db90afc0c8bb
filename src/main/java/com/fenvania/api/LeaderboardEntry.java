package com.fenvania.api;

import java.util.UUID;

/** Leaderboard entry */
public record LeaderboardEntry(UUID uuid, String name, int level, int prestige, double xp) {
}
