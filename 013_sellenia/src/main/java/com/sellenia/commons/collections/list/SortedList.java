/*
 * Keeps a private copy of a list, sorted by the Comparable keys that a ToComparableAdapter derives
 * from each element, and answers position queries against it. The constructor sorts the copy by
 * those keys and may then collapse or reject neighbouring duplicates. indexOfElement
 * binary-searches the keys and uses a Choice to decide what a miss returns. replaceElementAt is
 * the only in-place change, and it refuses any element whose key differs from the old one.
 */
package com.sellenia.commons.collections.list;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.PairClosure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class SortedList<T, C extends Comparable> {

    private List<T> list;
    private final ToComparableAdapter<T, C> adapter;

    /**
     * Tells indexOfElement what to return when no key matches: -1, the index just before the
     * missing key, or the index just after it.
     */
    public enum Choice {

        NONE() {
            int choose(int indexOfPrevious, int indexOfNext) {
                return -1;
            }
        },

        PREVIOUS() {
            int choose(int indexOfPrevious, int indexOfNext) {
                return indexOfPrevious;
            }
        },

        NEXT() {
            int choose(int indexOfPrevious, int indexOfNext) {
                return indexOfNext;
            }
        };

        abstract int choose(int indexOfPrevious, int indexOfNext);

    }

    public SortedList(List<T> list,
                      Comparator<T> comparator,
                      ToComparableAdapter<T, C> adapter) {

        this(list, comparator, adapter, false);
    }

    public SortedList(List<T> list,
                      Comparator<T> comparator,
                      ToComparableAdapter<T, C> adapter,
                      boolean checkDuplicates) {

        // Sorting this copy leaves the caller's list in its own order, and later changes to the
        // caller's list are not seen here.
        this.list = new ArrayList<>(list);
        this.adapter = adapter;

        Collections.sort(this.list, createComparator(adapter));

        if (checkDuplicates) {
            checkDuplicates(comparator);
        }
    }

    /**
     * Walks neighbours in sorted order. A pair the comparator calls equal is dropped if equals
     * agrees and is rejected with IllegalArgumentException otherwise. previous is not advanced
     * after a removal, so a run A, A, A collapses to one A.
     */
    private void checkDuplicates(Comparator<T> comparator) {
        Iterator<T> iterator = list.iterator();

        if (iterator.hasNext()) {
            T previous = iterator.next();
            while (iterator.hasNext()) {
                T current = iterator.next();
                if (comparator.compare(previous, current) == 0) {
                    if (previous.equals(current)) {
                        iterator.remove();
                    }
                    else {
                        throw new IllegalArgumentException();
                    }
                } else {
                    previous = current;
                }
            }
        }
    }

    private Comparator<T> createComparator(final ToComparableAdapter<T, C> adapter) {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                C c1 = adapter.toComparable(o1);
                C c2 = adapter.toComparable(o2);

                return doCompare(c1, c2);
            }
        };
    }

    public T first() {
        return list.get(0);
    }

    public T last() {
        return list.get(list.size() - 1);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int size() {
        return list.size();
    }

    /**
     * The iterator comes from an unmodifiable view, so its remove throws
     * UnsupportedOperationException and cannot disturb the order.
     */
    public Iterator<T> iterator() {
        List<T> unmodifiableList = Collections.unmodifiableList(list);
        return unmodifiableList.iterator();
    }

    public Iterable<T> elements() {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return SortedList.this.iterator();
            }
        };
    }

    public Stream<T> stream() {
        return list.stream();
    }

    public void forEachPair(PairClosure<T> pairClosure) {
        CollectionUtils.forEachPairIn(list, pairClosure);
    }

    public int indexOfLastElement() {
        return size() - 1;
    }

    public boolean indexWithinLimits(int index) {
        return 0 <= index && index < size();
    }

    public T getElementAt(int index) {
        return list.get(index);
    }

    /**
     * Binary search on adapter keys that returns the index on a hit. On a miss, high ends just
     * below low: high is the last element with a smaller key and low is the first with a larger
     * one. For keys 10, 20, 30 and a search for 25, PREVIOUS gives 1 and NEXT gives 2. For 5
     * PREVIOUS gives -1, and for 35 NEXT gives 3, which indexWithinLimits rejects.
     */
    public int indexOfElement(C element, Choice choice) {
        int low = 0;
        int high = indexOfLastElement();

        while (low <= high) {
            int mid = (low + high) / 2;

            int cmp = doCompare(adapter.toComparable(getElementAt(mid)),
                                element);

            if (cmp < 0)
                low = mid + 1;

            else if (cmp > 0)
                high = mid - 1;

            else
                return mid;
        }

        return choice.choose(high, low);
    }

    private int doCompare(C c1, C c2) {
        return c1.compareTo(c2);
    }

    public int indexOf(T element) {
        return list.indexOf(element);
    }

    public List<T> subList(int start, int end) {
        return list.subList(start, end);
    }

    /**
     * Only a replacement whose key equals the old one is allowed, since any other key could break
     * the order that indexOfElement depends on.
     */
    public void replaceElementAt(int index, T newElement) {
        T oldElement = list.get(index);
        int result = doCompare(adapter.toComparable(oldElement),
                               adapter.toComparable(newElement));

        if (result == 0) {
            // We can safely set the new element.  OK.
            list.set(index, newElement);
        }

        else {
            // Not a sound operation.
            throw new IllegalArgumentException();
        }
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * Equality, like hashCode, depends only on the class and the sorted contents; the adapter is
     * not compared.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj == null)
            return false;

        if (!obj.getClass().equals(this.getClass()))
            return false;

        SortedList that = (SortedList) obj;
        return that.list.equals(this.list);
    }

    public String toString() {
        return list.toString();
    }

}
