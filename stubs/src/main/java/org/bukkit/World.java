// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.StructureSearchResult;

public interface World extends PersistentDataHolder {

    String getName();

    UUID getUID();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Block block);

    boolean isChunkLoaded(int x, int z);

    Location getSpawnLocation();

    List<Player> getPlayers();

    List<Entity> getEntities();

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    /** The nearest structure of that kind within radius chunks, or null. */
    StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radius,
            boolean findUnexplored);
}
