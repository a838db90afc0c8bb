// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {

    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    void setColor(BarColor color);

    BarStyle getStyle();

    void setStyle(BarStyle style);

    void addFlag(BarFlag flag);

    void removeFlag(BarFlag flag);

    boolean hasFlag(BarFlag flag);

    /** From 0.0 to 1.0. */
    double getProgress();

    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    List<Player> getPlayers();

    void removeAll();

    boolean isVisible();

    void setVisible(boolean visible);
}
