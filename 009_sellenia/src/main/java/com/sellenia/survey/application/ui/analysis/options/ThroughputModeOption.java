/*
 * Builds the throughput-mode picker for the analysis options: a ComboBox supplied by a
 * ThroughputModeModel, set to the shared combo width with an HTML tooltip and placed beside a
 * localized label. The model is created first because it owns the combo box. The cell renderer
 * reads the same model each time it draws, so an automatic entry also shows which concrete mode it
 * currently resolves to.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputModeModel;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

@SuppressWarnings({
        "squid:MaximumInheritanceDepth"
})
public class ThroughputModeOption extends VisualizationOption {

    private final ComboBox<ThroughputMode> throughputTypeComboBox;
    // Package-visible, so code in this package can reach the model directly; the inner cell class
    // reads it on every render.
    final ThroughputModeModel throughputTypeModel;

    public ThroughputModeOption() {
        this.throughputTypeModel = new ThroughputModeModel();
        this.throughputTypeComboBox = throughputTypeModel.getComboBox();
        setupComboBox();
        optionWithLabel(throughputTypeComboBox, Messages.getString("SiteSurveyAnalysisOptionsView.ThroughputTypeSelectionLabel"));
    }

    private void setupComboBox() {
        throughputTypeComboBox.setPrefWidth(COMBOBOX_CONTROL_WIDTH);
        throughputTypeComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.ThroughputTypeComboboxHtmlTooltip"), Optional.empty()));
        // The button cell and the list cells share one renderer, so the closed box shows the same
        // text as the drop-down.
        throughputTypeComboBox.setButtonCell(new ThroughputModeListCell());
        throughputTypeComboBox.setCellFactory(listView -> new ThroughputModeListCell());
    }

    public ThroughputModeModel getThroughputTypeModel() {
        return throughputTypeModel;
    }

    public ComboBox<ThroughputMode> getThroughputTypeComboBox() {
        return throughputTypeComboBox;
    }

    class ThroughputModeListCell extends ListCell<ThroughputMode> {

        @Override
        public void updateItem(ThroughputMode item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null) {
                if (item.isAutomaticThroughputMode()) {
                    // An automatic entry renders as its own description followed by the model's
                    // current automatic mode in parentheses, for example "A (B)".
                    setText(item.describe() + " (" + throughputTypeModel.getAutomaticThroughputMode().describe() + ")");

                }
                else {
                    setText(item.describe());
                }
            }
        }

    }

}
