// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

import org.bukkit.generator.structure.Structure;

import standin.StandInRegistry;

/** Game objects by key. */
public interface Registry<T extends Keyed> extends Iterable<T> {

    Registry<Structure> STRUCTURE = new StandInRegistry<>(Structure.class);

    T get(NamespacedKey key);
}
