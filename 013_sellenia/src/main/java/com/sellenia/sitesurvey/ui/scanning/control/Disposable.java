/*
 * A single callback for releasing whatever the implementer holds.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

public interface Disposable {
    void dispose();
}
