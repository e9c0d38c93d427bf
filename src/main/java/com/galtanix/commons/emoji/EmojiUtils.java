package com.galtanix.commons.emoji;

public class EmojiUtils {
    /**
     * True when the text holds a code point from the emoji blocks: pictographs, emoticons,
     * transport and map symbols (U+1F000 to U+1FAFF), miscellaneous technical symbols
     * (U+2300 to U+23FF), symbols and dingbats (U+2600 to U+27BF) and arrows and stars
     * (U+2B00 to U+2BFF).
     */
    public static boolean containsEmoji(CharSequence text) {
        for (int i = 0; i < text.length(); ) {
            int cp = Character.codePointAt(text, i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2300 && cp <= 0x23FF)
                    || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
