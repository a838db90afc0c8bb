// Part of the stand-in of WorldGuard (tests and launcher only).
package com.sk89q.worldguard.protection.association;

/** Something that can be a member of regions. */
public interface RegionAssociable {
}
