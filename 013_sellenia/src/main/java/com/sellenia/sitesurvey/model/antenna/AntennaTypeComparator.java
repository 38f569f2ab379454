package com.sellenia.sitesurvey.model.antenna;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders antenna types by name (default-locale collation), with the antenna type of the given name first.
 */
public class AntennaTypeComparator implements Comparator<AntennaType> {

    private final String firstName;
    private final Collator collator = Collator.getInstance();

    public AntennaTypeComparator(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public int compare(AntennaType o1, AntennaType o2) {
        boolean first1 = firstName.equals(o1.getName());
        boolean first2 = firstName.equals(o2.getName());
        if (first1 != first2) {
            return first1 ? -1 : 1;
        }
        return collator.compare(o1.getName(), o2.getName());
    }
}
