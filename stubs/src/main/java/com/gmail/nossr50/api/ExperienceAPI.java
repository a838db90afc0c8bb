// Part of the stand-in of mcMMO (tests and launcher only).
package com.gmail.nossr50.api;

import org.bukkit.entity.Player;

import standin.plugins.McMMOStandIn;

public final class ExperienceAPI {

    private ExperienceAPI() {
    }

    /** Adds raw XP to a skill; an unknown skill or reason throws IllegalArgumentException. */
    public static void addRawXP(Player player, String skillType, float xp, String xpGainReason) {
        McMMOStandIn.addXp(player.getUniqueId(), skillType, xp, xpGainReason);
    }
}
