/*
 * Takes scored candidates one at a time and reports the best kept so far.
 */
package com.sellenia.util;

public interface ScoreSelector<ID> {
    
    public void update(ID obj, double score);
    
    public double getScore();
    
    public ID get();

    public void reset();

    public boolean hasValue();

}
