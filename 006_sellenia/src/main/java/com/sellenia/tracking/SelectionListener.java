/*
 * Receives notice that an index was selected or that the selection was cleared.
 */
package com.sellenia.tracking;

public interface SelectionListener 
{

    /**
     * 
     * @param index
     */
    void selectIndex( int index );

    void clearSelection();

}
