// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {

    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    default Server getServer() {
        return Bukkit.getServer();
    }

    String getName();
}
