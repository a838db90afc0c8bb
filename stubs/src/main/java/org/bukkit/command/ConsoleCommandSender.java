// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
