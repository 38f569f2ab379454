/*
 * Defines a view that builds the JavaFX node holding alignment axis options.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import javafx.scene.Node;

public interface IAlignmentAxisOptionsView {
    Node create();
}
