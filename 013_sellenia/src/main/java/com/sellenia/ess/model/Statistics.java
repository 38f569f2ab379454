package com.sellenia.ess.model;

import java.math.BigDecimal;

/**
 * Project file model (JSON component of an .esx project): Statistics.
 */
public class Statistics {
    private BigDecimal size;

    public BigDecimal getSize() {
        return size;
    }

    public void setSize(BigDecimal size) {
        this.size = size;
    }
}
