package com.sellenia.commons.collections;

import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.functors.PairClosure;
import com.sellenia.commons.iterator.Elements;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Utility functions for {@link Iterable}s.
 */
public class CollectionUtils {

    /**
     * Returns an empty {@link Iterator} of the appropriate type.
     *
     * @param <T> The type of the Iterator.
     * @return The Iterator.
     */
    public static <T> Iterator<T> emptyIterator() {
        // Backed by the shared immutable empty list, so the iterator has no elements.
        Collection<T> empty = Collections.emptyList();
        return empty.iterator();
    }

    /**
     * Creates a {@link LinkedList} from the contents of the {@link
     * Iterator}.
     *
     * @param iterator The Iterator.
     * @return The LinkedList.
     */
    public static <T> LinkedList<T> linkedListFrom(Iterator<? extends T> iterator) {
        return addAll(new LinkedList<T>(), iterator);
    }

    /**
     * Creates a {@link ArrayList} from the contents of the {@link
     * Iterator}.
     *
     * @param iterator The Iterator.
     * @return The ArrayList.
     */
    public static <T> ArrayList<T> arrayListFrom(Iterator<? extends T> iterator) {
        return addAll(new ArrayList<T>(), iterator);
    }

    /**
     * Creates a {@link HashSet} from the contents of the {@link
     * Iterator}.
     *
     * @param iterator The Iterator.
     * @return The HashSet.
     */
    public static <T> HashSet<T> hashSetFrom(Iterator<? extends T> iterator) {
        return addAll(new HashSet<T>(), iterator);
    }

    /**
     * Adds the contents of the {@link Iterator} to the {@link
     * Collection}.
     *
     * @param <T>       The type of the contents of the Collection.
     * @param <C>       The type of the Collection.
     * @param list      The Collection.
     * @param iterator  The Iterator.
     * @return          The Collection.
     */
    public static <T, C extends Collection<T>> C addAll(C list,
                                                        Iterator<? extends T> iterator) {
        // Drains the iterator completely. A list keeps duplicates, while a set drops them.
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * Removes the contents of the {@link Iterator} from the {@link
     * Collection}.
     *
     * @param <T>       The type of the Collection and Iterator.
     * @param list      The Collection.
     * @param iterator  The Iterator.
     */
    public static <T> void removeAll(Collection<T> list, Iterator<? extends T>
            iterator) {

        // Collection.remove removes one matching occurrence for each element iterated.
        while(iterator.hasNext())
            list.remove(iterator.next());
    }

    /**
     * Folds left to right. For [1,2,3] with addition this is op(op(1,2),3) = 6. An empty iterator
     * gives null, and a single element is returned without calling op.
     */
    public static <T> T gather(Iterator<T> iter,
                               GatherOperation<T, T> op) {

        if (!iter.hasNext())
            return null;

        T t = iter.next();

        while (iter.hasNext())
            t = op.perform(t, iter.next());

        return t;
    }

    /**
     * Same as above, but an empty iterator gives nullObject instead of null.
     */
    public static <T> T gather(Iterator<T> iter,
                               T nullObject,
                               GatherOperation<T, T> op) {

        if (!iter.hasNext())
            return nullObject;

        T t = iter.next();

        while (iter.hasNext())
            t = op.perform(t, iter.next());

        return t;
    }

    /**
     * Calls op once per element, starting from initialValue. An empty iterator gives initialValue
     * unchanged.
     */
    public static <T, M>
    M gather(Iterator<T> iter, GatherOperation<T, M> op, M initialValue) {
        M t = initialValue;
        while (iter.hasNext())
            t = op.perform(t, iter.next());

        return t;
    }

    public static <T> Iterator<T> findBy(Iterable<T> iterable,
                                         Specification<T> spec) {

        return findBy(iterable.iterator(), spec);
    }

    /**
     * Eager: the whole iterator is consumed before returning, and the result is a snapshot of the
     * matches.
     */
    public static <T> Iterator<T> findBy(Iterator<T> iter,
                                         Specification<T> spec) {

        List<T> matches = new LinkedList<>();

        while (iter.hasNext()) {
            T next = iter.next();
            if (spec.matches(next))
                matches.add(next);
        }

        return matches.iterator();
    }

    public static <T> List<T> listFrom(Iterator<T> iter) {

        List<T> list = new ArrayList<>();

        addAll(list, iter);

        return list;
    }

    public static <T> void forEachPairIn(List<T> source, PairClosure<T> closure) {
        forEachPair(source.iterator(), closure);
    }

    /**
     * Calls the closure for each adjacent pair, so [a,b,c] gives (a,b) then (b,c). Fewer than two
     * elements give no calls.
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

    public static <T> void forEach(Iterable<T> iterable, Closure<T> closure) {
        for (T each : iterable) {
            closure.execute(each);
        }
    }

    public static <T> void forEach(Iterator<T> iterator, Closure<T> closure) {
        forEach(Elements.of(iterator), closure);
    }

    public static <T> Iterator<T> iteratorFrom(T... ts) {
        return Arrays.asList(ts).iterator();
    }

    public static <T> HashSet<T> hashSetFrom(Iterator<T> iter, Specification<T> spec) {
        HashSet<T> hashSet = new HashSet<T>();
        while (iter.hasNext()) {
            T t = iter.next();
            if (spec.matches(t))
                hashSet.add(t);
        }
        return hashSet;
    }

    /**
     * Duplicate items collapse into one entry.
     */
    public static <T> HashSet<T> hashSetFrom(T... items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    public static <T> List<T> unmodifiableCopy(List<T> initialOptions) {
        // Copying first means later changes to initialOptions do not show in the result.
        return Collections.unmodifiableList(new ArrayList<T>(initialOptions));
    }

    public static <T extends Comparable<T>> List<List<T>> group(Collection<T> elements) {
        return group(elements, new ComparableComparator<T>());
    }

    /**
     * Sorts a copy, then splits it into runs that compare equal. [3,1,3,2] gives [[1],[2],[3,3]],
     * and empty input gives an empty list. The groups are subList views of the sorted copy.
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
                // Each element is compared with the first element of its group, not with its
                // immediate predecessor.
                if (!areQuals(startElement, each, comparator)) {
                    // After next(), previousIndex() is the index of each. That index starts the
                    // new group and is the exclusive end of the previous one.
                    int currentIndex = listIterator.previousIndex();
                    results.add(sortedElements.subList(startIndex, currentIndex));
                    startIndex = currentIndex;
                    startElement = each;
                }
            }
            // At the end nextIndex() equals the size, which closes the last group.
            results.add(sortedElements.subList(startIndex, listIterator.nextIndex()));
        }

        return results;
    }

    private static <T> boolean areQuals(T o1, T o2, Comparator<T> comparator) {
        return comparator.compare(o1, o2) == 0;
    }

    /**
     * Return all elements from <code>elements</code> that are selected
     * by <code>specification</code>.
     *
     * @param elements The elements list,
     * @param specification The <code>Specification</code>,
     * @param <T> the element object type.
     * @return a list with selected elements.
     */
    public static <T> List<T> listAll(Iterable<T> elements, Specification<T> specification) {
        List<T> results = new ArrayList<T>();
        for (T each : elements) {
            if (specification.matches(each)) {
                results.add(each);
            }
        }
        return results;
    }

    public static <T> Set<T> setFromAll(Iterable<T> elements, Specification<T> specification) {
        Set<T> result = new HashSet<T>();
        for (T each : elements) {
            if (specification.matches(each)) {
                result.add(each);
            }
        }
        return result;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    public static <T> T head(List<T> list) {
        return list.get(0);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * A stateful predicate that passes only the first element seen for each key. The map lives as
     * long as the predicate, so reusing it remembers earlier keys. A null key throws
     * NullPointerException from ConcurrentHashMap.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T,Object> keyExtractor) {
        Map<Object,Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

}
