// Part of the stand-in of SimpleClans (tests and launcher only).
package net.sacredlabyrinth.phaed.simpleclans;

public class Clan {

    private final String tag;

    public Clan(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
