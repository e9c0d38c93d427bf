/*
 * Converts plain text into HTML-ready text. It escapes XML-special characters, turns newlines into
 * <br/> and, when emotions is set, replaces parenthesised emoji codes through the static
 * emojiLookup. A TextChecks pre-scan decides whether any rewriting is needed; when none is, the
 * same input object is returned untouched.
 */
package com.galtanix.commons.text;

import com.galtanix.commons.text2.XmlEscaper;

public class HtmlFormatter {

    private static EmojiLookup emojiLookup;

    public static CharSequence toHtml(CharSequence text, boolean emotions) {
        return toHtml(text, emotions, true);
    }

    public static CharSequence toHtml(CharSequence text, boolean emotions, boolean ampEscape) {
        boolean needsEscape = TextChecks.needsEscaping(text) || (!emotions && TextChecks.isEmojiText(text));
        if (needsEscape) {
            // Three times the input length is only a starting capacity; the builder grows if the
            // escapes expand the text further.
            StringBuilder builder = new StringBuilder(3 * text.length());
            int index = 0;
            while (index < text.length()) {
                char c = text.charAt(index);
                // Requires at least two characters after '(', so that both a code and a closing
                // ')' could fit.
                if (c == '(' && index < (text.length() - 2) && emotions && emojiLookup != null) {
                    // look for a closing parenthesis whose enclosed code is a known emoji
                    int maxIndex = index + 2 + emojiLookup.getMaxCodeLength();
                    // Bounds the scan so the enclosed code is at most getMaxCodeLength characters.
                    // With '(' at 0 and a max length of 5, maxIndex is 7, so the last ')' checked
                    // is at 6 and encloses 5 characters. Clamping stops the scan at the end of the
                    // text.
                    if (maxIndex > text.length()) maxIndex = text.length();
                    int endIndex = index + 1;
                    String emojiCode = null;
                    while (endIndex < maxIndex) {
                        // A ')' whose code is unknown does not end the scan; the loop keeps
                        // looking for a later ')' within the bound.
                        if (text.charAt(endIndex) == ')') {
                            emojiCode = emojiLookup.findEmoji(text.subSequence(index + 1, endIndex).toString());
                            if (emojiCode != null) break;
                        }
                        ++endIndex;
                    }
                    if (emojiCode != null) {
                        builder.append(emojiLookup.replaceCode(text.subSequence(index, endIndex + 1).toString(), emojiCode));
                        index = endIndex + 1;
                    } else {
                        // With no match, the '(' is kept literally and scanning resumes at the
                        // next character, so the text after it is still escaped.
                        builder.append(c);
                        ++index;
                    }
                } else if(XmlEscaper.isEscapableChar(c) && ampEscape) {
                    builder.append(XmlEscaper.escapeChar(c));
                    ++index;
                } else if (c == '\n') {
                    builder.append("<br/>");
                    ++index;
                } else {
                    builder.append(c);
                    ++index;
                }
            }
            text = builder;
        }
        return text;
    }

}
