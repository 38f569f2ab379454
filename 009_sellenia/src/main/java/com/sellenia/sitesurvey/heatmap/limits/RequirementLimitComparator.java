/*
 * Orders requirement limits by ascending value, ignoring type and areas; a NaN value compares as
 * equal to any other.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import java.util.Comparator;

class RequirementLimitComparator implements Comparator<RequirementLimit> {

    @Override
    public int compare(RequirementLimit left, RequirementLimit right) {
        if (left.getLimit() < right.getLimit()) {
            return -1;
        } else if (left.getLimit() > right.getLimit()) {
            return 1;            
        } else {
            return 0;
        }
    }
    
}
