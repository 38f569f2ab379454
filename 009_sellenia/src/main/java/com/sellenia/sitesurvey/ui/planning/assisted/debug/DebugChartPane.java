/*
 * Contract for a debug view that can be refreshed, reset and shown by name.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import javafx.scene.Node;

public interface DebugChartPane {

    void updateViews();

    Node getNode();

    String getName();

    void reset();
}
