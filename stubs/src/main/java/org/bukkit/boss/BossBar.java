// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {

    void setTitle(String title);

    void setColor(BarColor color);

    void setProgress(double progress);

    void addPlayer(Player player);

    void removeAll();

    void setVisible(boolean visible);
}
