package com.sellenia.visualization;

import java.util.Collections;
import java.util.List;

/**
 * The coverage requirement criteria of one technology and band (at most one a fail reason).
 */
public class Requirements {

    private final List<Criterion> criteria;

    public Requirements(List<Criterion> criteria) {
        this.criteria = Collections.unmodifiableList(criteria);
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return "Requirements " + criteria;
    }
}
