/*
 * Wraps the combo box of an AdapterSelectionModel as an analysis option for picking a WLAN
 * adapter. The model, and with it the combo box, exists only after setupAdapterSelection runs, so
 * the getters and disableAutomaticOffsetListCell depend on that call coming first.
 * disableAutomaticOffsetListCell later swaps the cell type used to render adapters.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.AdapterSelectionModel;
import com.sellenia.sitesurvey.ui.heatmap.WlanAdapterDisabledMobileDeviceListCell;
import com.sellenia.sitesurvey.ui.heatmap.WlanAdapterListCell;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class AdapterSelectionOption extends VisualizationOption {

    /**
     * Taken from the model rather than built here, and null until setupAdapterSelection has run.
     */
    private ComboBox<WlanAdapter> adapterSelectionComboBox;
    private AdapterSelectionModel adapterSelectionModel;

    /**
     * Builds a new model from the given selection each time it is called, then styles its combo
     * box and registers it via setOption, replacing any earlier model.
     */
    public void setupAdapterSelection(WlanAdapterSelection initialAdapterSelection) {
        adapterSelectionModel = new AdapterSelectionModel(initialAdapterSelection);
        setupComboBox();
        setOption(adapterSelectionComboBox);
    }
    
    private void setupComboBox() {
        // setupComboBox must follow model creation, because the combo box comes from the model.
        adapterSelectionComboBox = adapterSelectionModel.getComboBox();
        adapterSelectionComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.adapterTooltip"), Optional.empty()));
        adapterSelectionComboBox.setButtonCell(new WlanAdapterListCell());
        adapterSelectionComboBox.setCellFactory(listView -> new WlanAdapterListCell());
    }
    
    public AdapterSelectionModel getAdapterSelectionModel() {
        return adapterSelectionModel;
    }
    
    public ComboBox<WlanAdapter> getAdapterSelectionComboBox() {
        return adapterSelectionComboBox;
    }
    
    /**
     * Chooses between two cell types for both the closed box and the dropdown rows. The swap is
     * queued through runLaterInJfxThread, so the combo box must already exist when the queued task
     * runs.
     */
    public void disableAutomaticOffsetListCell(boolean disableAutomaticOffsetCell) {
        if (disableAutomaticOffsetCell) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                adapterSelectionComboBox.setButtonCell(new WlanAdapterDisabledMobileDeviceListCell());
                adapterSelectionComboBox.setCellFactory(listView -> new WlanAdapterDisabledMobileDeviceListCell());
            });
        } else {
            JavaFXUtil.runLaterInJfxThread(() -> {
                adapterSelectionComboBox.setButtonCell(new WlanAdapterListCell());
                adapterSelectionComboBox.setCellFactory(listView -> new WlanAdapterListCell());
            });
        }
    }
}
