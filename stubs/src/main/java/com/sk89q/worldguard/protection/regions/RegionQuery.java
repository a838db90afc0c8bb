// Part of the stand-in of WorldGuard (tests and launcher only).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

import standin.plugins.WorldGuardStandIn;

public class RegionQuery {

    /** True when the combined state of the flags at the location is ALLOW (a DENY anywhere wins). */
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        StateFlag.State combined = null;
        for (StateFlag flag : flags) {
            // Ignores the player; WorldGuard also weighs region membership.
            StateFlag.State state = WorldGuardStandIn.queryState(location, flag);
            if (state == StateFlag.State.DENY) {
                return false;
            }
            if (state == StateFlag.State.ALLOW) {
                combined = state;
            }
        }
        return combined == StateFlag.State.ALLOW;
    }
}
