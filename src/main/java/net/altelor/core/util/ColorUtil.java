package net.altelor.core.util;

import java.util.regex.Pattern;

/** Legacy colour codes: '&' codes to '§', and removal of both. */
public final class ColorUtil {

    private static final char SECTION = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnor";
    private static final Pattern STRIP = Pattern.compile("(?i)[&\u00A7][0-9a-fk-or]");

    private ColorUtil() {}

    /** Turns "&a" style codes (any case) into "§a"; other '&' stay as they are. */
    public static String translate(String text) {
        if (text == null) return null;
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            char code = Character.toLowerCase(c[i + 1]);
            if (c[i] == '&' && CODES.indexOf(code) >= 0) {
                c[i] = SECTION;
                c[i + 1] = code;
            }
        }
        return new String(c);
    }

    /** Removes '&' and '§' codes; null gives "". */
    public static String strip(String text) {
        return text == null ? "" : STRIP.matcher(text).replaceAll("");
    }
}
