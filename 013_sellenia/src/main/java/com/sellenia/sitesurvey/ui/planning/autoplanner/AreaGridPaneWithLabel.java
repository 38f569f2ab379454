package com.sellenia.sitesurvey.ui.planning.autoplanner;

import java.util.Optional;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * One cell of the capacity area tables: a text shortened to the column width, or a value with an
 * optional name in front of it.
 */
public class AreaGridPaneWithLabel extends GridPane {

    private final FormLabeledComponent labeledComponent;

    public AreaGridPaneWithLabel(String text, double columnWidth) {
        Label label = new Label(text);
        add(label, 0, 0);
        labeledComponent = new FormLabeledComponent(label);
        LabeledComponentFitter.fitLabelToColumn(labeledComponent, (int) columnWidth);
    }

    public AreaGridPaneWithLabel(String value) {
        this(Optional.empty(), value);
    }

    public AreaGridPaneWithLabel(Optional<String> name, String value) {
        int column = 0;
        if (name.isPresent()) {
            add(new Label(name.get()), column++, 0);
        }
        Label valueLabel = new Label(value);
        add(valueLabel, column, 0);
        labeledComponent = new FormLabeledComponent(valueLabel);
    }

    public LabeledComponent getLabeledComponent() {
        return labeledComponent;
    }
}
