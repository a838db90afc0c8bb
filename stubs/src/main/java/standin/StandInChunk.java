// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** A chunk of a stand-in world; its data container keeps what is stored in it for the run. */
public final class StandInChunk implements Chunk {

    private final World world;
    private final int x;
    private final int z;
    private final StandInDataContainer data = new StandInDataContainer();

    StandInChunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /**
     * Lost when the run ends; Paper saves it.
     */
    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return "StandInChunk{" + world.getName() + "," + x + "," + z + "}";
    }
}
