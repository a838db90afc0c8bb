// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

/** Legacy colour and format codes ("\u00a7" followed by a code character). */
public enum ChatColor {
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

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
