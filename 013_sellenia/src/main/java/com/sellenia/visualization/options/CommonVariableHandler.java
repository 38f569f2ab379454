package com.sellenia.visualization.options;

/**
 * Applies a variable's value where it takes effect; the application defines what a handler does.
 */
public interface CommonVariableHandler {
}
