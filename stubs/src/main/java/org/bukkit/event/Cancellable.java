// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
