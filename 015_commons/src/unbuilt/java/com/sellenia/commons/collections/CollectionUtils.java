/*
 * Static helpers that drain iterators into collections, fold them into one value, filter them by a
 * Specification, walk adjacent pairs, and split a sorted copy of a collection into runs of equal
 * elements. Every method that takes an iterator reads it to the end, so the caller cannot reuse it
 * afterwards. The iterator-to-collection conversions all go through addAll, and group(Collection)
 * delegates to the comparator version.
 */
package com.sellenia.commons.collections;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.functors.PairClosure;
import com.sellenia.commons.specification.Specification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CollectionUtils {

    public static <T> Iterator<T> emptyIterator() {
        Collection<T> empty = Collections.emptyList();
        return empty.iterator();
    }
    
    public static <T> LinkedList<T> linkedListFrom(Iterator<? extends T> iterator) {
        return addAll(new LinkedList<T>(), iterator);
    }

    public static <T> ArrayList<T> arrayListFrom(Iterator<? extends T> iterator) {
        return addAll(new ArrayList<T>(), iterator);
    }

    public static <T> HashSet<T> hashSetFrom(Iterator<? extends T> iterator) {
        return addAll(new HashSet<T>(), iterator);
    }
    
    /**
     * Adds elements in iteration order and returns the same collection it was given, so a caller
     * can fill and return it in one expression; a set target drops duplicates.
     */
    public static <T, C extends Collection<T>> C addAll(C collection, Iterator<? extends T> iterator) {
        while (iterator.hasNext()) {
            collection.add(iterator.next());
        }
        return collection;
    }
      
    /**
     * Each element goes to List.remove(Object), which removes only the first equal entry, so
     * removing [a] from [a, a] leaves [a]; elements that are not present are ignored.
     */
    public static <T> void removeAll(List<T> list, Iterator<? extends T> iterator) {
        while (iterator.hasNext()) {
            list.remove(iterator.next());
        }
    }
    
    /**
     * Folds left from the first element: for 1, 2, 3 with an adding operation the result is
     * perform(perform(1, 2), 3) = 6. An empty iterator yields null, and a single element is
     * returned without calling the operation.
     */
    public static <T> T gather(Iterator<T> iter, GatherOperation<T, T> name) {
        if (!iter.hasNext()) {
            return null;
        } else {
            T t = iter.next();
            while (iter.hasNext()) {
                t = name.perform(t, iter.next());
            }
            return t;
        }
    }

    /**
     * Same left fold as the two-argument form, but an empty iterator yields the given nullObject
     * instead of null.
     */
    public static <T> T gather(Iterator<T> iter, T nullObject, GatherOperation<T, T> op) {
        if (!iter.hasNext()) {
            return nullObject;
        } else {
            T t = iter.next();
            while (iter.hasNext()) {
                t = op.perform(t, iter.next());
            }
            return t;
        }
    }
    
    /**
     * The seed starts the fold, so the operation runs once per element, and the seed comes back
     * unchanged when the iterator is empty.
     */
    public static <T, M> M gather(Iterator<T> iter, GatherOperation<T, M> op, M initialValue) {
        M t = initialValue;
        while (iter.hasNext()) {
            t = op.perform(t, iter.next());
        }
        return t;
    }

    /**
     * Matches are collected into a new list before returning, so the whole input is read even if
     * the caller only wants the first match.
     */
    public static <T> Iterator<T> findBy(Iterator<T> iter, Specification<T> spec) {
        List<T> matches = new LinkedList<T>();
        while (iter.hasNext()) {
            T next = iter.next();
            if (spec.matches(next)) {
                matches.add(next);
            }
        }
        return matches.iterator();
    }
    
    public static <T> List<T> listFrom(Iterator<T> iter) {
        List<T> list = new ArrayList<T>();
        addAll(list, iter);
        return list;
    }
    
    public static <T> void forEachPairIn(List<T> source, PairClosure<T> closure) {
        forEachPair(source.iterator(), closure);
    }
    
    /**
     * Each element is paired with its successor: a, b, c gives (a, b) then (b, c); fewer than two
     * elements produce no calls.
     */
    public static <T> void forEachPair(Iterator<T> iter, PairClosure<T> closure) {
        if (iter.hasNext()) {
            T previous = iter.next();
            while (iter.hasNext()) {
                T current = iter.next();
                closure.execute(previous, current);
                previous = current;
            }
        }
    }

    /**
     * The iterator is backed by a fixed-size list view of the array, so its remove is unsupported.
     */
    public static <T> Iterator<T> iteratorFrom(T... ts) {
        return Arrays.asList(ts).iterator();
    }

    public static <T> HashSet<T> hashSetFrom(Iterator<T> iter, Specification<T> spec) {
        final HashSet<T> hashSet = new HashSet<T>();
        while (iter.hasNext()) {
            final T t = iter.next();
            if (spec.matches(t)) {
                hashSet.add(t);
            }
        }
        return hashSet;
    }

    public static <T> HashSet<T> hashSetFrom(T... items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    public static <T> List<T> unmodifiableCopy(List<T> initialOptions) {
        return Collections.unmodifiableList(new ArrayList<T>(initialOptions));
    }

    public static <T extends Comparable<T>> List<List<T>> group(Collection<T> elements) {
        return group(elements, new ComparableComparator<T>());
    }
    
    /**
     * Sorts a copy, then cuts it wherever an element compares unequal to the first element of the
     * current run. For [3, 1, 3, 2] the sorted copy is [1, 2, 3, 3]; cuts fall at indexes 1 and 2,
     * and the final subList(2, 4) gives [[1], [2], [3, 3]]. The groups are subList views of that
     * sorted copy. An empty input gives an empty list.
     */
    public static <T> List<List<T>> group(Collection<T> elements, Comparator<T> comparator) {
        List<T> sortedElements = new ArrayList<T>(elements);
        Collections.sort(sortedElements, comparator);

        List<List<T>> results = new ArrayList<List<T>>();

        ListIterator<T> listIterator = sortedElements.listIterator();
        if (listIterator.hasNext()) {
            T startElement = listIterator.next();
            int startIndex = 0;
            while (listIterator.hasNext()) {
                T each = listIterator.next();
                if (!areQuals(startElement, each, comparator)) {
                    // previousIndex points at the element just read, which starts the new run, so
                    // it is the exclusive end of the old run.
                    int currentIndex = listIterator.previousIndex();
                    results.add(sortedElements.subList(startIndex, currentIndex));
                    startIndex = currentIndex;
                    startElement = each;
                }
            }
            results.add(sortedElements.subList(startIndex, listIterator.nextIndex()));
        }
        return results;
    }
    
    private static <T> boolean areQuals(T o1, T o2, Comparator<T> comparator) {
        return comparator.compare(o1, o2) == 0;
    }

    public static <T> List<T> listAll(List<T> elements, Specification<T> specification) {
        List<T> results = new ArrayList<T>();
        for (T each : elements) {
            if (specification.matches(each)) {
                results.add(each);
            }
        }
        return results;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    public static <T> T head(List<T> list) {
        return list.get(0);
    }
}
