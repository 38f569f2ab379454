/*
 * Abstract Problem base whose constructor only passes the description upward.
 */
package com.sellenia.accesspoint;

public abstract class AbstractProblem extends Problem {

    public AbstractProblem(String description) {
        super(description);
    }

}
