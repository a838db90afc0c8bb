// Part of the stand-in of WorldGuard (tests and launcher only).
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.association.RegionAssociable;

/** A player as WorldGuard sees it. */
public abstract class LocalPlayer implements RegionAssociable {
}
