/*
 * Pairs a Context with an integer index so both travel as one value.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Context;

public class ContextSlot {
    
    public int index;
    public Context context;

    public ContextSlot(Context context, int index) {
        this.context = context;
        this.index = index;

    }

}
