// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

/** A mob that grows up; age below 0 is a baby. */
public interface Ageable extends LivingEntity {

    boolean isAdult();

    void setBaby();
}
