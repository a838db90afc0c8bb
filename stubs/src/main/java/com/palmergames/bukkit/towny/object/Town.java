// Part of the stand-in of Towny (tests and launcher only).
package com.palmergames.bukkit.towny.object;

public class Town {

    private final String name;

    public Town(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
