/*
 * Pre-checks text for HtmlFormatter so that it can skip rebuilding strings that need no change.
 */
package com.galtanix.commons.text;

import com.galtanix.commons.emoji.EmojiUtils;
import com.galtanix.commons.text2.XmlEscaper;

public class TextChecks {

    public static boolean isEmojiText(CharSequence text) {
        return EmojiUtils.containsEmoji(text);
    }

    public static boolean needsEscaping(CharSequence text) {
        for (int i = 0, size = text.length(); i < size; ++i) {
            char c = text.charAt(i);
            // Flags control characters (newline included), the non-breaking space 160,
            // XML-escapable characters, and '(' since it may begin an emoji code.
            if ((c < 32) || (c == 160) || (XmlEscaper.isEscapableChar(c)) || (c == '(')) return true;
        }
        return false;
    }

}
