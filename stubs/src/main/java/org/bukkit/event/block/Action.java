// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK;
}
