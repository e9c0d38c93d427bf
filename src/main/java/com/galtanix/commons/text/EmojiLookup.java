/*
 * Supplies emoji code lookup and replacement for HtmlFormatter's scan of parenthesised codes.
 */
package com.galtanix.commons.text;

public interface EmojiLookup {

    public String findEmoji(String code);
    public int getMaxCodeLength();

    public CharSequence replaceCode(String text, String emoji);

}
