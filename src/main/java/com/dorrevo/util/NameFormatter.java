package com.dorrevo.util;

public class NameFormatter {
    /**
     * "Alpha Beta Gamma" becomes "Alpha G.". Null and one-word names are returned unchanged.
     */
    public static String abbreviateName(String name) {
        if (name != null) {
            String[] words = name.split(" ");
            if (words.length > 1) {
                // Keep the first word and the initial of the last word
                String lastInitial = "" + words[words.length - 1].charAt(0);
                name = String.format("%s %s.", words[0], lastInitial);
            }
        }

        return name;
    }
}
