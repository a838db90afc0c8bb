// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

/** A sign's text; getLine/setLine work on the front side. */
public interface Sign extends BlockState {

    String getLine(int index);

    SignSide getSide(Side side);
}
