// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.inventory;

public enum DragType {
    SINGLE, EVEN
}
