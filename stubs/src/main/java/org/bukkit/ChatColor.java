// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

/** Legacy colour and format codes ("\u00a7" followed by a code character). */
public enum ChatColor {
    /**
     * Only four of Bukkit's colour and format codes.
     */
    GOLD('6'), GREEN('a'), YELLOW('e'), RESET('r');

    public static final char COLOR_CHAR = '\u00a7';

    private final String toString;

    ChatColor(char code) {
        this.toString = new String(new char[] {COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return toString;
    }

    /** Bukkit's translation; bungeecord-chat's ChatColor has the same one. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
    }
}
