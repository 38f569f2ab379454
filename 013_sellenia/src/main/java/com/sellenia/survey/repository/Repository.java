/*
 * A repository holds single and bulk changes, queries, and lookups filtered by a specification
 * that return an iterator or a list. It also registers listeners. Because it extends Iterable, a
 * repository can be walked directly in a for-each loop.
 */
package com.sellenia.survey.repository;

import com.sellenia.commons.specification.Specification;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A collection of domain objects that tells its listeners of every change.
 */
public interface Repository<T> extends Iterable<T> {

    void add(T element);

    void addAll(List<T> elements);

    void remove(T element);

    void removeAll(List<T> elements);

    boolean contains(T element);

    boolean isEmpty();

    int size();

    void clear();

    Iterator<T> findAll();

    Iterator<T> findAll(Specification<T> specification);

    List<T> listAll();

    List<T> listAll(Specification<T> specification);

    Stream<T> stream();

    void addListener(RepositoryListener<T> listener);

    void removeListener(RepositoryListener<T> listener);
}
