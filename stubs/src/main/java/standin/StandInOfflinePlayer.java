// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player by UUID who is not online (the name is null when the server never saw the player). */
public final class StandInOfflinePlayer implements OfflinePlayer {

    private final UUID uuid;
    private final String name;
    private boolean op;

    StandInOfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getServer() == null ? null : Bukkit.getPlayer(uuid);
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public boolean isOp() {
        Player player = getPlayer();
        return player != null ? player.isOp() : op;
    }

    @Override
    public void setOp(boolean value) {
        Player player = getPlayer();
        if (player != null) {
            player.setOp(value);
        } else {
            // Op status is kept on this object only, unlike Paper, which writes the server's op
            // list.
            op = value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer other && uuid.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "StandInOfflinePlayer[UUID=" + uuid + "]";
    }
}
