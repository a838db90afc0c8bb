// Part of the stand-in of WorldGuard (tests and launcher only).
package com.sk89q.worldguard.protection.flags;

/** A named region flag with a value of type T. */
public abstract class Flag<T> {

    private final String name;

    protected Flag(String name) {
        if (name == null || !name.matches("[A-Za-z0-9\\-_]+")) {
            throw new IllegalArgumentException("Invalid flag name: " + name);
        }
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
