package com.sellenia.survey.model.entity;

/**
 * An object that can tell whether another one describes the same thing (used when merging
 * projects).
 */
public interface Similarable<T> {

    boolean isSimilar(T other);
}
