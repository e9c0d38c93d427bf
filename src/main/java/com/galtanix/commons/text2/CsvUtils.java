package com.galtanix.commons.text2;

public class CsvUtils {
    /**
     * Puts the field in double quotes and doubles each quote inside it, so commas and line
     * breaks stay in the field.
     */
    public static String quote(String field) {
        return "\"" + field.replace("\"", "\"\"") + "\"";
    }
}
