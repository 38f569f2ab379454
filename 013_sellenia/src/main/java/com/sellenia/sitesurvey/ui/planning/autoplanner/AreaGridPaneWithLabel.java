package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.sitesurvey.brand.ESSFont;

import java.util.Optional;

import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/**
 * One cell of the capacity area tables: a text shortened to the column width, or a value with an
 * optional name in front of it. The callers size the columns to the texts as LabeledComponentFitter
 * measures them, so a cell's text is set in its font.
 */
public class AreaGridPaneWithLabel extends GridPane {

    private static final int FITTER_FONT_SIZE = 12;

    private final FormLabeledComponent labeledComponent;

    public AreaGridPaneWithLabel(String text, double columnWidth) {
        Label label = inFitterFont(new Label(text));
        add(label, 0, 0);
        labeledComponent = new FormLabeledComponent(label);
        LabeledComponentFitter.fitLabelToColumn(labeledComponent, (int) columnWidth);
    }

    public AreaGridPaneWithLabel(String value) {
        this(Optional.empty(), value);
    }

    public AreaGridPaneWithLabel(Optional<String> name, String value) {
        // one label, so that the text the callers measure is the whole cell
        Label label = inFitterFont(new Label(name.map(text -> text + ": ").orElse("") + value));
        add(label, 0, 0);
        labeledComponent = new FormLabeledComponent(label);
    }

    /** A cell's text in the font LabeledComponentFitter measures, never narrower than the text. */
    static <T extends Labeled> T inFitterFont(T labeled) {
        labeled.setFont(ESSFont.REGULAR.getJFXFont(FITTER_FONT_SIZE));
        labeled.setMinWidth(Region.USE_PREF_SIZE);
        return labeled;
    }

    public LabeledComponent getLabeledComponent() {
        return labeledComponent;
    }
}
