package com.sellenia.engine;

import java.util.Hashtable;
import java.util.List;

public class ListTable implements AreaListener {
    final Hashtable secondaryLists = new Hashtable();
    final Hashtable primaryLists = new Hashtable();
    @Override
    public void onAreasAdded(long id, List list) {
        // Hashtable rejects null values, so a null list throws NullPointerException. A repeated id
        // replaces the earlier list.
        primaryLists.put(id, list);
    }
    @Override
    public List getPoints(long id) {
        return (List)secondaryLists.get(id);
    }
    @Override
    public void onAreasRemoved(long id, List list) {
        secondaryLists.put(id, list);
    }
}
