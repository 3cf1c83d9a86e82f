// Stands in for the Bukkit API.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    /** Adds the originals that start with the token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String original : originals) {
            if (original.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(original);
            }
        }
        return collection;
    }
}
