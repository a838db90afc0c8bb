// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Animals {

    DyeColor getColor();

    void setColor(DyeColor color);

    boolean isSheared();

    void setSheared(boolean sheared);
}
