// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {

    String getDisplayName();

    /** The client's language, e.g. en_us. */
    String getLocale();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getCompassTarget();

    void setCompassTarget(Location location);

    int getLevel();

    void setLevel(int level);

    int getTotalExperience();

    void giveExp(int amount);

    Spigot spigot();

    abstract class Spigot {

        public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
