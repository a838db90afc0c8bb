// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {

    String getName();

    UUID getUniqueId();
}
