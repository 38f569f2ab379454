package com.sellenia.modelservice.imp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list that is only added to and walked; trim() gives back the spare room once it is filled.
 */
public class OneWayList<T> implements Iterable<T> {

    private final ArrayList<T> elements;

    public OneWayList() {
        this.elements = new ArrayList<>();
    }

    public OneWayList(int initialCapacity) {
        this.elements = new ArrayList<>(initialCapacity);
    }

    public void add(T element) {
        elements.add(element);
    }

    public int size() {
        return elements.size();
    }

    public void trim() {
        elements.trimToSize();
    }

    @Override
    public Iterator<T> iterator() {
        return elements.iterator();
    }
}
