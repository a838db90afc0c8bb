// Part of the stand-in of Lands (tests and launcher only).
package me.angeschossen.lands.api.land;

public interface Land {

    String getName();
}
