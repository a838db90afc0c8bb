// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

public interface Sheep extends Ageable {
}
