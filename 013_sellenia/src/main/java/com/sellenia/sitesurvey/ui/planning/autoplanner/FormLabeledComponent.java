/*
 * Adapts a JavaFX Labeled to LabeledComponent by forwarding each call to the wrapped control, so
 * the fitter reads and changes the control itself.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import javafx.geometry.Insets;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tooltip;

/**
 * Lets LabeledComponentFitter work on a label, check box or link of a form.
 */
public class FormLabeledComponent implements LabeledComponent {

    private final Labeled labeled;

    public FormLabeledComponent(Labeled labeled) {
        this.labeled = labeled;
    }

    @Override
    public String getText() {
        return labeled.getText();
    }

    @Override
    public void setText(String text) {
        labeled.setText(text);
    }

    @Override
    public Insets getPadding() {
        return labeled.getPadding();
    }

    @Override
    public void setTooltipText(String text) {
        // A new Tooltip is made on each call and replaces any earlier one.
        labeled.setTooltip(new Tooltip(text));
    }

    @Override
    public void removeTooltip() {
        // Setting null clears the control's tooltip.
        labeled.setTooltip(null);
    }
}
