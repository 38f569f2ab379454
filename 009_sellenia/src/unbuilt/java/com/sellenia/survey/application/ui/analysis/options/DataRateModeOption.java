/*
 * Builds the labeled data-rate mode chooser from a DataRateModeModel, which supplies the combo
 * box. The button cell and the list cells are DataRateModeListCell instances that point back at
 * this option to reach the model.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateModeModel;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class DataRateModeOption extends VisualizationOption {

    private final ComboBox<DataRateMode> dataRateTypeComboBox;
    /**
     * Package-private so DataRateModeListCell can ask it for the resolved automatic-mode
     * description.
     */
    final DataRateModeModel dataRateTypeModel;

    public DataRateModeOption() {
        // The model is assigned before setupComboBox creates the cells that read it through this
        // option.
        dataRateTypeModel = new DataRateModeModel();
        dataRateTypeComboBox = dataRateTypeModel.getComboBox();
        setupComboBox();
        optionWithLabel(dataRateTypeComboBox, Messages.getString("SiteSurveyAnalysisOptionsView.DataRateModeSelectionLabel"));
    }

    private void setupComboBox() {
        // 325 pixels, the same preferred width the other single combo-box options in this package
        // use.
        dataRateTypeComboBox.setPrefWidth(325);
        dataRateTypeComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.DataRateModeComboboxHtmlTooltip"), Optional.empty()));
        dataRateTypeComboBox.setButtonCell(new DataRateModeListCell(this));
        dataRateTypeComboBox.setCellFactory(view -> new DataRateModeListCell(this));
    }


    public DataRateModeModel getDatarateTypeModel() {
        return dataRateTypeModel;
    }

    public ComboBox<DataRateMode> getDatarateTypeComboBox() {
        return dataRateTypeComboBox;
    }
}
