package ru.soldeza.mobileinput;

import java.util.HashSet;

/**
 * An emoji is one code point, or its sequence with variation selectors, skin tones, keycaps,
 * tags and zero-width joiners, and a flag is a pair of regional indicators.
 */
public class EmojiUtils {

    /**
     * The text without the emoji it holds that are not in allowed.
     */
    public static String removeUnAllowedEmoji(String text, HashSet<String> allowed) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int end = i + Character.charCount(cp);
            if (isEmoji(cp) || isKeycap(text, cp, end)) {
                end = sequenceEnd(text, cp, end);
                String emoji = text.substring(i, end);
                if (allowed != null && allowed.contains(emoji)) {
                    sb.append(emoji);
                }
            } else {
                sb.appendCodePoint(cp);
            }
            i = end;
        }
        return sb.toString();
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF);
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    // A digit, '#' or '*' is an emoji only as a keycap: followed by U+20E3, with or without U+FE0F.
    private static boolean isKeycap(String text, int cp, int next) {
        if (!((cp >= '0' && cp <= '9') || cp == '#' || cp == '*')) {
            return false;
        }
        if (next < text.length() && text.charAt(next) == 0xFE0F) {
            next++;
        }
        return next < text.length() && text.charAt(next) == 0x20E3;
    }

    private static int sequenceEnd(String text, int first, int end) {
        if (isRegionalIndicator(first) && end < text.length() && isRegionalIndicator(text.codePointAt(end))) {
            return end + 2;
        }
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            if (cp == 0xFE0E || cp == 0xFE0F || cp == 0x20E3 || (cp >= 0x1F3FB && cp <= 0x1F3FF) || (cp >= 0xE0020 && cp <= 0xE007F)) {
                end += Character.charCount(cp);
            } else if (cp == 0x200D && end + 1 < text.length()) {
                end += 1 + Character.charCount(text.codePointAt(end + 1));
            } else {
                break;
            }
        }
        return end;
    }
}
