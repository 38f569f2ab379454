/*
 * Parses a comma-separated list of integers and inclusive ranges into a set, and accepts an
 * Integer only if it is in that set, or any Integer when the set is empty.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;

import java.util.HashSet;
import java.util.Set;

public class IntegerSetFilter implements Specification<Integer> {

    private final Set<Integer> set = new HashSet<>();

    public IntegerSetFilter(String filter) {
        // Example: "1, 3-5" gives {1,3,4,5}. A blank string gives an empty set, which matches
        // everything, and a non-numeric part throws NumberFormatException from the parse.
        String[] numbers = filter.trim().isEmpty() ? new String[0] : filter.split(",");
        for (int i = 0; i < numbers.length; i++) {
            String number = numbers[i].trim();

            // "a-b" adds the inclusive range a..b
            int indexOfDash = number.indexOf('-');
            if (indexOfDash != -1) {
                int floor = Integer.parseInt(number.substring(0, indexOfDash));
                int ceiling = Integer.parseInt(number.substring(indexOfDash + 1));
                for (int j = floor; j <= ceiling; j++) {
                    set.add(j);
                }
            } else {
                set.add(Integer.valueOf(number));
            }
        }
    }

    @Override
    public boolean matches(Integer value) {
        if (set.isEmpty()) {
            return true;
        }
        return set.contains(value);
    }
}
