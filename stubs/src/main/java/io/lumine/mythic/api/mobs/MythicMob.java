// Part of the stand-in of MythicMobs (tests and launcher only).
package io.lumine.mythic.api.mobs;

/** A mob type, for example {@code () -> "SkeletonKing"}. */
public interface MythicMob {

    String getInternalName();
}
