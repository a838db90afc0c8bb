// Part of the stand-in of PlayerPoints (tests and launcher only).
package standin.plugins;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.plugin.java.JavaPlugin;

/** The plugin object registered as "PlayerPoints"; its API keeps the points. */
public class PlayerPointsStandIn extends JavaPlugin {

    private final PlayerPointsAPI api = new PlayerPointsAPI();

    public PlayerPointsAPI getAPI() {
        return api;
    }
}
