/*
 * All six listener callbacks go into one Consumer of a list. Single-element events are wrapped
 * with List.of, and list events are passed on as they are. Property names are dropped. The
 * Runnable form ignores the list and runs once per event. The per-element factory applies its
 * action to each element in turn, so a bulk event of three elements gives three calls.
 */
package com.sellenia.survey.repository;

import java.util.List;
import java.util.function.Consumer;

/**
 * Runs one action on every repository event: either once per event, or once for each element
 * the event concerns.
 */
public class DefaultActionRepositoryListener<T> implements RepositoryListener<T> {

    private final Consumer<List<T>> action;

    public static <T> DefaultActionRepositoryListener<T> create(Runnable action) {
        return new DefaultActionRepositoryListener<>(action);
    }

    public static <T> DefaultActionRepositoryListener<T> create(Consumer<T> elementAction) {
        return new DefaultActionRepositoryListener<T>(elements -> elements.forEach(elementAction));
    }

    public DefaultActionRepositoryListener(Runnable action) {
        this(elements -> action.run());
    }

    private DefaultActionRepositoryListener(Consumer<List<T>> action) {
        this.action = action;
    }

    @Override
    public void elementAdded(T addedElement) {
        // List.of rejects null, so a null element throws NullPointerException here and never
        // reaches the action.
        action.accept(List.of(addedElement));
    }

    @Override
    public void elementsAdded(List<T> addedElements) {
        action.accept(addedElements);
    }

    @Override
    public void elementRemoved(T removedElement) {
        action.accept(List.of(removedElement));
    }

    @Override
    public void elementsRemoved(List<T> removedElements) {
        action.accept(removedElements);
    }

    @Override
    public void elementUpdated(T updatedElement, String propertyName) {
        action.accept(List.of(updatedElement));
    }

    @Override
    public void elementsUpdated(List<T> updatedElements, String propertyName) {
        action.accept(updatedElements);
    }
}
