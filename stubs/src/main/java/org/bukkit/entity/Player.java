// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {

    String getDisplayName();

    void setDisplayName(String name);

    /** The client's language, e.g. en_us. */
    String getLocale();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getCompassTarget();

    void setCompassTarget(Location location);

    void sendTitle(String title, String subtitle);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendActionBar(String message);

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);

    int getTotalExperience();

    void giveExp(int amount);

    boolean performCommand(String command);

    boolean isFlying();

    void setFlying(boolean flying);

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    void updateInventory();

    Spigot spigot();

    class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
