// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** A boss bar; its players receive its title as a message whenever they start to see it or it changes. */
public class StandInBossBar implements BossBar {

    private final List<Player> players = new CopyOnWriteArrayList<>();
    private volatile String title;
    private volatile boolean visible = true;

    public StandInBossBar(String title) {
        this.title = title;
    }

    private void show(Player player) {
        if (visible && title != null && !title.isEmpty() && player instanceof StandInPlayer p) {
            p.receive("boss bar", title);
        }
    }

    @Override
    public void setTitle(String title) {
        boolean changed = title != null && !title.equals(this.title);
        this.title = title;
        if (changed) {
            players.forEach(this::show);
        }
    }

    @Override
    public void setColor(BarColor color) {
        // Only the title reaches the players.
    }

    /**
     * The value is checked but not kept, unlike Bukkit, which keeps it for getProgress.
     */
    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            show(player);
        }
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public void setVisible(boolean visible) {
        boolean shown = visible && !this.visible;
        this.visible = visible;
        if (shown) {
            players.forEach(this::show);
        }
    }
}
