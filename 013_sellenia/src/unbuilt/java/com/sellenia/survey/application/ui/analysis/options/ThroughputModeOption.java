/*
 * Offers a labelled combo box for choosing a ThroughputMode, with the box and its items supplied
 * by ThroughputModeModel. Each cell, on the button and in the dropdown, shows the mode's own item
 * text and HTML tooltip, and getters expose the model and the box.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputModeModel;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class ThroughputModeOption extends VisualizationOption {

    private final ComboBox<ThroughputMode> throughputTypeComboBox;
    /**
     * Initialised inline, so the constructor can take the combo box from it.
     */
    final ThroughputModeModel throughputTypeModel = new ThroughputModeModel();

    public ThroughputModeOption() {
        this.throughputTypeComboBox = throughputTypeModel.getComboBox();
        setupComboBox();
        optionWithLabel(throughputTypeComboBox, Messages.getString("SiteSurveyAnalysisOptionsView.ThroughputTypeSelectionLabel"));
    }

    private void setupComboBox() {
        throughputTypeComboBox.setPrefWidth(315);
        throughputTypeComboBox.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(
                        Messages.getString("SiteSurveyAnalysisOptionsView.ThroughputTypeComboboxHtmlTooltip"),
                        Optional.empty()));
        // The button and the list get separate cell instances, because a cell node can only have
        // one parent.
        throughputTypeComboBox.setButtonCell(new ThroughputModeListCell());
        throughputTypeComboBox.setCellFactory(view -> new ThroughputModeListCell());
    }

    public ThroughputModeModel getThroughputTypeModel() {
        return throughputTypeModel;
    }

    public ComboBox<ThroughputMode> getThroughputTypeComboBox() {
        return throughputTypeComboBox;
    }

    private class ThroughputModeListCell extends ListCell<ThroughputMode> {

        @Override
        protected void updateItem(ThroughputMode item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so an empty cell must clear both the text and the tooltip left
            // over from an earlier item.
            if (empty) {
                setText(null);
                setTooltip(null);
            } else {
                setText(item.getComboBoxItemText());
                // A new tooltip is built on each update from the item's own tooltip text.
                setTooltip(ToolTipUtil.createHtmlTooltipJfx(item.getComboBoxItemTooltip(), Optional.empty()));
            }
        }
    }
}
