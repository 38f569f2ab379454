/*
 * Puts a link, set in the fitter's font, into a one-cell grid and exposes it as a
 * FormLabeledComponent for text fitting.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import javafx.scene.control.Hyperlink;
import javafx.scene.layout.GridPane;

/**
 * A table cell holding one link, its first child.
 */
public class AreaGridPaneWithHyperLink extends GridPane {

    private final FormLabeledComponent labeledComponent;

    public AreaGridPaneWithHyperLink(String text) {
        Hyperlink hyperlink = AreaGridPaneWithLabel.inFitterFont(new Hyperlink(text));
        add(hyperlink, 0, 0);
        // Wraps the same link, so shortening the text changes the link that is shown.
        labeledComponent = new FormLabeledComponent(hyperlink);
    }

    public LabeledComponent getLabeledComponent() {
        return labeledComponent;
    }
}
