// Part of the stand-in of Lands (tests and launcher only).
package me.angeschossen.lands.api.player;

import java.util.Collection;

import me.angeschossen.lands.api.land.Land;

public interface LandPlayer {

    Collection<? extends Land> getLands();
}
