/*
 * Declares one no-argument dispose method for implementing types to provide.
 */
package com.sellenia.ui.dialog;

public interface Disposable {
    void dispose();
}
