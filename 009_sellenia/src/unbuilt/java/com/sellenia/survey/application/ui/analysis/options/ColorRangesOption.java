/*
 * Builds the labeled color-scheme chooser. It is a styled combo box of ColorRange items whose
 * button and list cells draw gradient bars through ColorRangeListCell, and callers fill it and
 * read it through getComboBox.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class ColorRangesOption extends VisualizationOption {

    private final ComboBox<ColorRange> comboBox;

    public ColorRangesOption() {
        comboBox = createComboBox();
        optionWithLabel(comboBox, Messages.getString("RangeLegendPane.ColorScheme"));
       
    }

    private ComboBox<ColorRange> createComboBox() {
        ComboBox<ColorRange> colorRangeComboBox = new ComboBox<>();
        colorRangeComboBox.setVisibleRowCount(8); // Show 8 items in dropdown
        JavaFXStyle.styleComboBox(colorRangeComboBox);
        // Each cell holds this option and passes it on to every GradientBar it creates.
        colorRangeComboBox.setButtonCell(new ColorRangeListCell(this));
        // A fresh cell is made for each row, because one cell node can appear only once in the
        // scene graph.
        colorRangeComboBox.setCellFactory(new Callback<>() {
            @Override
            public ListCell<ColorRange> call(ListView<ColorRange> colorRangeListView) {
                return new ColorRangeListCell(ColorRangesOption.this);
            }
        });

        colorRangeComboBox.setPrefWidth(325);
        // This margin takes effect only when the box is placed inside an HBox.
        HBox.setMargin(colorRangeComboBox, new Insets(5));
        return colorRangeComboBox;
    }


    public ComboBox<ColorRange> getComboBox() {
        return comboBox;
    }
}
