// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.generator.structure.Structure;

public interface StructureSearchResult {

    Structure getStructure();

    Location getLocation();
}
