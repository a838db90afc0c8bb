// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A position in a world; it reads and writes the world's block there. */
public interface Block {

    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    /** A copy of the block's data; changes apply through setBlockData. */
    BlockData getBlockData();

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    /** A snapshot of the block; its update() writes it back. */
    BlockState getState();

    World getWorld();

    Chunk getChunk();

    Location getLocation();

    int getX();

    int getY();

    int getZ();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Collection<ItemStack> getDrops(ItemStack tool);
}
