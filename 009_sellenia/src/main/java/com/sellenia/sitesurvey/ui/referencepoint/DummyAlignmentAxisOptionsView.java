/*
 * Placeholder options view whose create returns an empty label, giving callers a node that shows
 * nothing.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class DummyAlignmentAxisOptionsView implements IAlignmentAxisOptionsView {

    @Override
    public Node create() {
        return new Label("");
    }

}
