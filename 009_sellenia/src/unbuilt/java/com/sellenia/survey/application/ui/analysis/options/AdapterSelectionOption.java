/*
 * Puts a WLAN adapter picker, with an optional settings button beside it, into one labelled row.
 * There is no constructor setup: setupAdapterSelection must run first to create the model, combo
 * box and HBox, and until then every field is null. setupDeviceProfileConfigurationButton then
 * appends to that HBox. disableAutomaticOffsetListCell switches both combo box renderers between
 * the normal and the disabled-mobile-device cell types.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.options.AdapterSelectionModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.heatmap.WlanAdapterDisabledMobileDeviceListCell;
import com.sellenia.sitesurvey.ui.heatmap.WlanAdapterListCell;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.support.WlanAdapterSelection;

import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class AdapterSelectionOption extends VisualizationOption {

    public static final String VIEW_AS_TEXT = Messages.getString("SiteSurveyAnalysisOptionsView.adapter");
    private static final ImageView SETTINGS_ICON = ThemeIcon.TOPBAR_SETTINGS.getImageView(20.0);
    private static final double DEVICE_CONFIGURATION_BUTTON_WIDTH = 26.0;

    /**
     * Not final because setupAdapterSelection assigns these after construction. Getters return
     * null before that call.
     */
    private ComboBox<WlanAdapter> adapterSelectionComboBox;
    private AdapterSelectionModel adapterSelectionModel;
    private HBox optionBox;

    /**
     * NOTE: need to be called before {@link #setupDeviceProfileConfigurationButton(DeviceProfileDialogAction)} !
     */
    public void setupAdapterSelection(WlanAdapterSelection wlanAdapterSelection) {
        // The model is built from the caller's WlanAdapterSelection and supplies the ComboBox that
        // setupComboBox decorates.
        adapterSelectionModel = new AdapterSelectionModel(wlanAdapterSelection);
        adapterSelectionComboBox = setupComboBox();
        // Spacing of 20 separates the combo box from the settings button that may be added later
        // to this same box.
        optionBox = new HBox(20);
        optionBox.setAlignment(Pos.CENTER_LEFT);
        // The HBox, not the combo box alone, is registered as the option, so later additions to it
        // appear in the same row.
        optionBox.getChildren().addAll(adapterSelectionComboBox);
        optionWithLabel(optionBox, VIEW_AS_TEXT);
    }

    private ComboBox<WlanAdapter> setupComboBox() {
        // Decorates the model's own ComboBox in place and returns that same instance.
        ComboBox<WlanAdapter> comboBox = adapterSelectionModel.getComboBox();
        comboBox.setTooltip(ToolTipUtil
                .createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.adapterTooltip"), Optional.empty()));
        comboBox.setButtonCell(new WlanAdapterListCell());
        comboBox.setCellFactory(param -> new WlanAdapterListCell());
        return comboBox;
    }

    /**
     * A null action leaves the row with only the combo box and adds nothing. A non-null action
     * needs optionBox, so setupAdapterSelection must already have run.
     */
    public void setupDeviceProfileConfigurationButton(DeviceProfileDialogAction deviceProfileDialogAction) {
        if (deviceProfileDialogAction != null) {
            Button settingsButton = new Button();
            JavaFXStyle.styleButton(settingsButton, false, "button-toolbar-opaque");
            settingsButton.setGraphic(SETTINGS_ICON);
            // Width and height are both 26, which gives a square button around the 20-pixel icon.
            settingsButton.setPrefSize(DEVICE_CONFIGURATION_BUTTON_WIDTH, DEVICE_CONFIGURATION_BUTTON_WIDTH);
            settingsButton.setAlignment(Pos.CENTER);
            // The adapter name is read when the button is clicked, not when it is built, so the
            // dialog opens for whichever adapter is selected at that moment.
            settingsButton.setOnAction(event -> deviceProfileDialogAction.openForProfile(adapterSelectionComboBox.getValue().getName()));
            optionBox.getChildren().add(settingsButton);
        }
    }

    public AdapterSelectionModel getAdapterSelectionModel() {
        return adapterSelectionModel;
    }

    public ComboBox<WlanAdapter> getAdapterSelectionComboBox() {
        return adapterSelectionComboBox;
    }

    /**
     * Both branches replace the button cell and the cell factory together, through
     * JavaFXUtil.runLaterInJfxThread rather than directly. true selects
     * WlanAdapterDisabledMobileDeviceListCell, and false restores the WlanAdapterListCell pair
     * first installed by setupComboBox.
     */
    public void disableAutomaticOffsetListCell(boolean disable) {
        if (disable) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                adapterSelectionComboBox.setButtonCell(new WlanAdapterDisabledMobileDeviceListCell());
                adapterSelectionComboBox.setCellFactory(param -> new WlanAdapterDisabledMobileDeviceListCell());
            });
        } else {
            JavaFXUtil.runLaterInJfxThread(() -> {
                adapterSelectionComboBox.setButtonCell(new WlanAdapterListCell());
                adapterSelectionComboBox.setCellFactory(param -> new WlanAdapterListCell());
            });
        }
    }

}
