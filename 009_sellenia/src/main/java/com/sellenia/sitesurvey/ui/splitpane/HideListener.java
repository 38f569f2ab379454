/*
 * A pair of callbacks invoked to hide or to reveal a component.
 */
package com.sellenia.sitesurvey.ui.splitpane;

public interface HideListener {

    void hide();

    void reveal();
}
