/*
 * Runs a template loop: on first use it collects the subclass iterator into a list, sorts that
 * list once and caches it. next then walks the cached list and hands each element to
 * updateContext. Once the list is exhausted, next sets current to null, still calls
 * updateContext(null) and returns null.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ReportLoop<E> implements Iterator<E> {
    
    private List<E> loopElements = null;
    /**
     * Index of the element last returned; -1 before the first call to next.
     */
    private int loopPos = -1;
    private E current;

    @Override
    public E next() {
        List<E> elements = getLoopElements();
        if (this.loopPos + 1 >= elements.size()) {
            this.current = null;
        }
        else {
            this.current = elements.get(++this.loopPos);
        }
        updateContext(this.current);
        return this.current;
    }

    @Override
    public boolean hasNext() {
        return this.loopPos + 1 < getLoopElements().size();
    }

    private List<E> getLoopElements() {
        if (this.loopElements == null) {
            // The list is assigned before it is filled, so if getIterator or sort throws, later
            // calls see the partial list instead of retrying.
            this.loopElements = new ArrayList<>();
            Iterator<E> it = getIterator();
            while (it.hasNext()) {
                this.loopElements.add(it.next());
            }
            sort(this.loopElements);
        }
        return this.loopElements;
    }
    
    protected abstract void sort(List<E> elements);
    
    @Override
    public void remove() {
        // NOP
    }
    
    protected abstract Iterator<E> getIterator();
    
    protected abstract void updateContext(E elem);

    public int getTotalCount() {
        return getLoopElements().size();
    }
    
}
