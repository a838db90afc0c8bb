// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.block.sign;

public interface SignSide {

    void setLine(int index, String line);
}
