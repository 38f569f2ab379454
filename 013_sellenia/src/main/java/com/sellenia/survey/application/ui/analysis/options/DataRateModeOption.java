/*
 * Presents the data rate mode choice as a labelled combo box backed by DataRateModeModel. The
 * constructor takes the combo box from the model, sets its width, HTML tooltip and
 * DataRateModeListCell rendering, then wraps it with a localized label.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateModeModel;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class DataRateModeOption extends VisualizationOption {
    
    /**
     * Package-private rather than private, so classes in this package can read the model directly
     * as well as through the getter.
     */
    final DataRateModeModel dataRateTypeModel = new DataRateModeModel();
    private final ComboBox<DataRateMode> dataRateTypeComboBox;

    public DataRateModeOption() {
        dataRateTypeComboBox = dataRateTypeModel.getComboBox();
        setupComboBox();
        optionWithLabel(dataRateTypeComboBox, Messages.getString("SiteSurveyAnalysisOptionsView.DataRateModeSelectionLabel"));
    }
    
    private void setupComboBox() {
        dataRateTypeComboBox.setPrefWidth(315.0);
        dataRateTypeComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
				Messages.getString("SiteSurveyAnalysisOptionsView.DataRateModeComboboxHtmlTooltip"), Optional.empty()));
        // Each cell gets this option, and the same cell class renders both the closed box and the
        // dropdown.
        dataRateTypeComboBox.setButtonCell(new DataRateModeListCell(this));
        dataRateTypeComboBox.setCellFactory(listView -> new DataRateModeListCell(this));
    }
    
    public DataRateModeModel getDatarateTypeModel() {
        return dataRateTypeModel;
    }
    
    public ComboBox<DataRateMode> getDatarateTypeComboBox() {
        return dataRateTypeComboBox;
    }
}
