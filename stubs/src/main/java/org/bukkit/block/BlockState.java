// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.block;

import org.bukkit.Material;

/** A snapshot of a block; update() writes it back to the world. */
public interface BlockState {

    Block getBlock();

    Material getType();

    boolean update();

    boolean update(boolean force);

    boolean update(boolean force, boolean applyPhysics);
}
