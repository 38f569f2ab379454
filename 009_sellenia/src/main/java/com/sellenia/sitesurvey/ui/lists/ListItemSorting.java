/*
 * Compares list items by name, ordering names that share a prefix by their trailing number, so
 * "AP2" comes before "AP10".
 */
package com.sellenia.sitesurvey.ui.lists;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListItemSorting {

    /**
     * The lazy group 1 takes the prefix and group 2 all trailing digits, so "Floor12" gives
     * "Floor" and "12".
     */
    private static final Pattern namePattern = Pattern.compile("^(.+?)(\\d+)$");

    // methods for comparing items only by name, ordering trailing numbers numerically

    public static int naturalOrder(ListTreeItem r1, ListTreeItem r2) {

        final String n1 = r1.getName();
        final String n2 = r2.getName();

        final String name1 = getPrefix(n1);
        final String name2 = getPrefix(n2);

        // Same prefix, ignoring case: BigInteger compares any length of digits (2 < 10). Other
        // names compare upper-cased in full.
        if (name1.equalsIgnoreCase(name2)) {
            BigInteger v1 = getOrdinal(n1);
            BigInteger v2 = getOrdinal(n2);
            return v1.compareTo(v2);
        } else {
            return n1.toUpperCase().compareTo(n2.toUpperCase());
        }
    }

    public static int naturalOrderDesc(ListTreeItem r1, ListTreeItem r2) {
        // Swapping the arguments gives descending order.
        return naturalOrder(r2, r1);
    }

    private static String getPrefix(String n1) {
        final Matcher m1 = namePattern.matcher(n1);
        if (m1.find()) {
            return m1.group(1);

        } else {
            return n1;
        }
    }

    private static BigInteger getOrdinal(String n1) {
        final Matcher m1 = namePattern.matcher(n1);
        if (m1.find()) {
            return new BigInteger(m1.group(2));
        } else {
            return BigInteger.ZERO;
        }
    }
}
