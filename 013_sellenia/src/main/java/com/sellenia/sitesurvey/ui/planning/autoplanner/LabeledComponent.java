package com.sellenia.sitesurvey.ui.planning.autoplanner;

import javafx.geometry.Insets;

/**
 * A text component that LabeledComponentFitter can shorten to a column width, with the full text
 * as its tooltip.
 */
public interface LabeledComponent {

    String getText();

    void setText(String text);

    Insets getPadding();

    void setTooltipText(String text);

    void removeTooltip();
}
