// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

public interface Tameable extends Animals {

    boolean isTamed();

    void setTamed(boolean tamed);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer owner);
}
