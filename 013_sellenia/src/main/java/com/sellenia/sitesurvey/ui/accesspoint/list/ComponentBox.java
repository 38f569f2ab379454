/*
 * Wraps one value with the JavaFX node that shows it, for BoxGroupView to place.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import javafx.scene.Node;

public interface ComponentBox<VALUE> {

    Node getNode();

    VALUE getValue();

    void dispose();

    void updateViewValuesFromModelInternal(VALUE value);

    void setExpand(boolean expand);

}
