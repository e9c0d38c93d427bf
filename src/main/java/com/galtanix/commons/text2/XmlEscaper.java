package com.galtanix.commons.text2;

public class XmlEscaper {
    public static String escapeXml(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isEscapableChar(c)) {
                builder.append(escapeChar(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static boolean isEscapableChar(char c) {
        return c == '&' || c == '<' || c == '>' || c == '"' || c == '\'';
    }

    /**
     * The entity for one of the characters isEscapableChar accepts; any other character is
     * returned as it is.
     */
    public static String escapeChar(char c) {
        switch (c) {
        case '&':
            return "&amp;";
        case '<':
            return "&lt;";
        case '>':
            return "&gt;";
        case '"':
            return "&quot;";
        case '\'':
            return "&#39;";
        default:
            return String.valueOf(c);
        }
    }
}
