/*
 * Maps one LocationRFArea model to a resulting LocationRFArea through apply.
 */
package com.sellenia.visualization.rf;

public interface LocationRFAreaModelProcessor {
    
    LocationRFArea apply(LocationRFArea model);

}
