/*
 * Every change is reported through one RepositoryUpdateSupport, which subclasses reach through
 * getUpdateSupport. Every method that hands out elements works on a fresh copy of the list, so
 * callers may change the repository while walking the result. Removals fire events only for
 * elements that were really held.
 */
package com.sellenia.survey.repository;

import com.sellenia.commons.specification.Specification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Repository that keeps its elements in the order they were added. Each element is held once.
 */
public class BaseRepository<T> implements Repository<T> {

    private final List<T> elements = new ArrayList<>();
    private final RepositoryUpdateSupport<T> updateSupport = new RepositoryUpdateSupport<>();

    @Override
    public void add(T element) {
        // contains compares with equals and scans the whole list, so adding takes time linear in
        // the size. A duplicate is not stored again, but listeners still get elementAdded for it.
        if (!elements.contains(element)) {
            elements.add(element);
        }
        updateSupport.elementAdded(element);
    }

    @Override
    public void addAll(List<T> toAdd) {
        for (T each : toAdd) {
            if (!elements.contains(each)) {
                elements.add(each);
            }
        }
        // The event carries the whole argument list, including duplicates and elements already
        // held, not just the ones newly stored.
        updateSupport.elementsAdded(toAdd);
    }

    @Override
    public void remove(T element) {
        // List.remove deletes only the first equal element. Since adding keeps each element once,
        // that first element is the only one.
        if (elements.remove(element)) {
            updateSupport.elementRemoved(element);
        }
    }

    @Override
    public void removeAll(List<T> toRemove) {
        List<T> removed = new ArrayList<>();
        for (T each : toRemove) {
            if (elements.remove(each)) {
                removed.add(each);
            }
        }
        if (!removed.isEmpty()) {
            updateSupport.elementsRemoved(removed);
        }
    }

    @Override
    public boolean contains(T element) {
        return elements.contains(element);
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void clear() {
        // An empty repository fires no event. Otherwise the elements are copied before clearing,
        // so the event still lists them.
        if (!elements.isEmpty()) {
            List<T> removed = new ArrayList<>(elements);
            elements.clear();
            updateSupport.elementsRemoved(removed);
        }
    }

    /**
     * A snapshot, so the repository may change while it is walked.
     */
    @Override
    public Iterator<T> findAll() {
        return listAll().iterator();
    }

    @Override
    public Iterator<T> findAll(Specification<T> specification) {
        return listAll(specification).iterator();
    }

    @Override
    public List<T> listAll() {
        return new ArrayList<>(elements);
    }

    @Override
    public List<T> listAll(Specification<T> specification) {
        return elements.stream().filter(specification::matches).collect(Collectors.toList());
    }

    @Override
    public Stream<T> stream() {
        return listAll().stream();
    }

    @Override
    public Iterator<T> iterator() {
        // The copy is wrapped read-only, so calling remove on this iterator throws
        // UnsupportedOperationException instead of changing anything.
        return Collections.unmodifiableList(listAll()).iterator();
    }

    @Override
    public void addListener(RepositoryListener<T> listener) {
        updateSupport.addRepositoryListener(listener);
    }

    @Override
    public void removeListener(RepositoryListener<T> listener) {
        updateSupport.removeRepositoryListener(listener);
    }

    protected RepositoryUpdateSupport<T> getUpdateSupport() {
        return updateSupport;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + elements;
    }
}
