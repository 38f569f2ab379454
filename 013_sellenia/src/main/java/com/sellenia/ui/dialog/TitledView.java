package com.sellenia.ui.dialog;

import java.awt.Dimension;

import javafx.beans.property.ObjectProperty;

import javax.swing.JComponent;

/**
 * A document that displays using a tab.
 */
public interface TitledView {
    /**
     * The Swing component displayed for this view.
     */
    JComponent getComponent();

    String getTitle();

    ObjectProperty<Dimension> preferredSize();

    /**
     * Returns the minimum size for this tab.
     * <b>NOTE!</b> Always return some minimum size. Never return 0, 0.
     */
    Dimension getMinimumSize();
}
