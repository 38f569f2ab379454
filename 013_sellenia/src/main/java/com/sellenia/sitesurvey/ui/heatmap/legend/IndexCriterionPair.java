/*
 * Pairs a requirement criterion with its index as one immutable value, so code that handles the
 * criterion still knows where it sits in the list.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;

/**
 * A requirement's criterion with its position in the requirement's criteria list.
 */
class IndexCriterionPair {

    private final int index;
    private final RequirementCriterion<?> criterion;

    IndexCriterionPair(int index, RequirementCriterion<?> criterion) {
        this.index = index;
        this.criterion = criterion;
    }

    public int getIndex() {
        return index;
    }

    public RequirementCriterion<?> getCriterion() {
        return criterion;
    }
}
