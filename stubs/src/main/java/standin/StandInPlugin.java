// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import org.bukkit.plugin.java.JavaPlugin;

/** A plain plugin with nothing in it, standing for an optional plugin by its name. */
public class StandInPlugin extends JavaPlugin {
}
