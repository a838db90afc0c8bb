// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
