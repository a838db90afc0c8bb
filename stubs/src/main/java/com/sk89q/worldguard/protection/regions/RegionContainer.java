// Part of the stand-in of WorldGuard (tests and launcher only).
package com.sk89q.worldguard.protection.regions;

public abstract class RegionContainer {

    public RegionQuery createQuery() {
        return new RegionQuery();
    }
}
