package com.sellenia.util.filter;

/**
 * Decides whether an object passes.
 */
public interface Filter {

    boolean accept(Object object);
}
