/*
 * Backs a JavaFX preferences form whose controls are injected from FXML. After injection,
 * initialize sets the localized texts and control ids and limits the survey-duration field to
 * digits. initSelections must run next: it stores the model, places the model's domain and
 * warning-sound views into the form, and copies the stored values into the controls. save reads
 * the controls back and writes them to a model. The warning sound is written to WarningSounds
 * rather than to the model. The domain and sound readers go through the model stored by
 * initSelections.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.regex.Pattern;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.BorderPane;

public class UserPreferenceController {
    /**
     * Inclusive bounds, 500 to 30000, that getSamplingSurveyDuration clamps the typed value into.
     */
    private static final int SURVEY_DURATION_MIN = 500;
    private static final int SURVEY_DURATION_MAX = 30000;

    /* UI components */
    @FXML
    private BorderPane borderPane;
    @FXML
    private BorderPane domainSelectionPane;
    @FXML
    private BorderPane warningSoundSelectionPane;
    @FXML
    private CheckBox automaticChannelConfigurationEnabledCheckBox;
    @FXML
    private CheckBox autoLocateCheckBox;
    @FXML
    private CheckBox autoDetectMyApsCheckBox;
    @FXML
    private CheckBox scrollingSelectionCheckBox;
    @FXML
    private CheckBox sidekickFirmwareUpdateCheckBox;
    @FXML
    private CheckBox startWithEmptyVisualizationCheckBox;
    @FXML
    private CheckBox versionUpdateCheckBox;
    @FXML
    private CheckBox enableBetaFeaturesCheckBox;

    /* Description labels */
    @FXML
    private Label automaticChannelConfigurationLabel;
    @FXML
    private Label autoLocateLabel;
    @FXML
    private Label autoDetectMyApsLabel;
    @FXML
    private Label scrollingSelectionLabel;
    @FXML
    private Label sidekickFirmwareUpdateLabel;
    @FXML
    private Label startWithEmptyVisualizationLabel;
    @FXML
    private Label versionUpdateLabel;
    @FXML
    private Label lengthUnitLabel;
    @FXML
    private Label powerUnitLabel;
    @FXML
    private Label domainSelectionLabel;
    @FXML
    private Label samplingSurveyDurationLabel;
    @FXML
    private Label warningSoundSelectionLabel;
    @FXML
    private Label enableBetaFeaturesLabel;

    /* Radio buttons */
    @FXML
    private RadioButton feetButton;
    @FXML
    private RadioButton metersButton;
    @FXML
    private RadioButton txPowerDBmButton;
    @FXML
    private RadioButton txPowerMwButton;

    /* Text fields */
    @FXML
    private TextField samplingSurveyDurationField;

    /**
     * Null until initSelections runs; getSelectedWarningSoundFromView and
     * getSelectedRegulatoryDomainFromView read their views from it.
     */
    private UserPreferenceModel model;

    @FXML
    private void initialize() {
        localizeLabels();
        setUIComponentNames();
        limitInputToNumbers(samplingSurveyDurationField);
    }

    private void setUIComponentNames() {
        // These ids let code find the controls with Node.lookup, for example
        // lookup("#PreferencesMeters").
        metersButton.setId("PreferencesMeters");
        feetButton.setId("PreferencesFeet");
        txPowerMwButton.setId("PreferencesmW");
        txPowerDBmButton.setId("PreferencesDBm");
        automaticChannelConfigurationEnabledCheckBox.setId("PreferencesAutochannelconfig");
        autoLocateCheckBox.setId("PreferencesAutoplaceAPs");
        autoDetectMyApsCheckBox.setId("PreferencesAutodetectMyAPs");
        scrollingSelectionCheckBox.setId("PreferencesScrollmapwhilesurveying");
        versionUpdateCheckBox.setId("PreferencesCheckforupdates");
        sidekickFirmwareUpdateCheckBox.setId("PreferencesCheckforFirmwareUpdates");
        startWithEmptyVisualizationCheckBox.setId("PreferencesStartWithEmptyVisualization");
        samplingSurveyDurationField.setId("PreferencesMinstopngotime");
        enableBetaFeaturesCheckBox.setId("PreferencesEnableBetaFeatures");
    }

    public void localizeLabels() {
        lengthUnitLabel.setText(Messages.getString("DefaultUserPreferenceView.RadioButtonGroupTitle"));
        // The unit button texts come from the LengthUnit names, capitalized, rather than from the
        // message bundle.
        metersButton.setText(StringUtils.capitalize(LengthUnit.METERS.getName()));
        feetButton.setText(StringUtils.capitalize(LengthUnit.FEET.getName()));
        powerUnitLabel.setText(Messages.getString("DefaultUserPreferenceView.PowerUnitRadioButtonGroupTitle"));
        txPowerMwButton.setText(Messages.getString("TransmitPowerViewController.MilliWatts"));
        txPowerDBmButton.setText(Messages.getString("DefaultUnitFormat.DBm"));
        domainSelectionLabel.setText(Messages.getString("DefaultUserPreferenceView.regulatoryDomain"));
        samplingSurveyDurationLabel.setText(Messages.getString("DefaultUserPreferenceView.samplingSurveyDurationTitle"));
        warningSoundSelectionLabel.setText(Messages.getString("DefaultUserPreferenceView.warningSound"));
        automaticChannelConfigurationLabel
                .setText(Messages.getString("DefaultUserPreferenceView.automaticChannelConfigurationTitle"));
        autoLocateLabel.setText(Messages.getString("DefaultUserPreferenceView.autoPlaceAPs"));
        autoDetectMyApsLabel.setText(Messages.getString("DefaultUserPreferenceView.myApsCheckBoxTitle"));
        scrollingSelectionLabel
                .setText(Messages.getString("DefaultUserPreferenceView.ScrollMapWhileSurveyingSelectionLabel"));
        versionUpdateLabel.setText(Messages.getString("DefaultUserPreferenceView.UpdateCheckSelectionLabel"));
        sidekickFirmwareUpdateLabel
                .setText(Messages.getString("DefaultUserPreferenceView.SidekickFirmwareUpdateCheckSelectionLabel"));
        startWithEmptyVisualizationLabel.setText(Messages.getString("DefaultUserPreferenceView.startWithEmptyVisualizationTitle"));
        enableBetaFeaturesLabel.setText(Messages.getString("DefaultUserPreferenceView.enableBetaFeatures"));
    }

    public void initSelections(UserPreferenceModel model) {
        this.model = model;
        // The model builds the domain box and is handed this controller; both views go into the
        // left slot of their panes.
        domainSelectionPane.setLeft(model.initDomainSelectionBox(this));
        warningSoundSelectionPane.setLeft(model.initWarningSoundSelectionView());
        setSurveyScrolling(model.getScrollingSelection().isScrollingEnabled());
        setUpdateCheck(model.getUpdateCheckSelection().isUpdateCheckEnabled());
        setSidekickFirmwareUpdateCheck(model.getSidekickFirmwareUpdateCheckSelection().isUpdateCheckEnabled());
        setAutomaticChannelConfigurationSelected(model.getAutomaticChannelConfigurationSelection()
                .isAutomaticChannelConfigurationEnabled());
        setAutoDetectMyAPsSelected(model.getAutoDetectMyAPsSelection().isAutoDetectMyAPsEnabled());
        setAutoLocateAPsSelected(model.getAutoLocateAPsSelection().isAutoLocationOfAPsEnabled());
        // Both buttons are set from the same unit, so a unit that is neither meters nor feet
        // leaves both unselected, and getSelectedLengthUnitFromView then falls back to METERS.
        setMetersButtonSelected(model.getLengthUnitSelection().getLengthUnit().equals(LengthUnit.METERS));
        setFeetButtonSelected(model.getLengthUnitSelection().getLengthUnit().equals(LengthUnit.FEET));
        // The power buttons follow the same pattern; a unit that is neither clears both, and the
        // reader then returns MILLIWATTS.
        setTxPowerMwButtonSelected(model.getTxPowerUnitSelection().getPowerUnit().equals(PowerUnit.MILLIWATTS));
        setTxPowerDBmButtonSelected(model.getTxPowerUnitSelection().getPowerUnit().equals(PowerUnit.DBMS));
        // The stored value is shown as it is; clamping happens only when the value is read back.
        setSamplingSurveyDuration(model.getSamplingSurveyDurationSelection().getSamplingSurveyDuration());
        setStartWithEmptyVisualizationEnabled(model.getStartWithEmptyVisualizationSelection()
                .isStartWithEmptyVisualizationEnabled());
        setEnableBetaFeaturesSelected(model.getEnableBetaFeaturesSelection().isEnableBetaFeatures());
    }

    public void save(UserPreferenceModel model) {
        // The argument may be a different model from the one stored by initSelections; the domain
        // and sound are still read from the stored model's views.
        model.getLengthUnitSelection().setLengthUnit(getSelectedLengthUnitFromView());
        model.getTxPowerUnitSelection().setPowerUnit(getSelectedTxPowerUnitFromView());
        // getSelectedItem returns null when the combo box has no selection, so null can be passed
        // to select.
        model.getDomainSelection().select(getSelectedRegulatoryDomainFromView());
        model.getScrollingSelection().setScrollingEnabled(isScrollingSelectionEnabled());
        model.getUpdateCheckSelection().setUpdateCheckEnabled(isUpdateCheckEnabled());
        model.getSidekickFirmwareUpdateCheckSelection().setUpdateCheckEnabled(isSidekickFirmwareUpdateCheckEnabled());
        model.getAutomaticChannelConfigurationSelection()
                .setAutomaticChannelConfigurationEnabled(isAutomaticChannelConfigurationSelected());
        model.getAutoDetectMyAPsSelection().setAutoDetectMyAPsEnabled(isAutoDetectMyAPsSelected());
        model.getAutoLocateAPsSelection().setAutoLocationOfAPsEnabled(isAutoLocateAPsSelected());
        model.getSamplingSurveyDurationSelection().setSamplingSurveyDuration(getSamplingSurveyDuration());
        model.getStartWithEmptyVisualizationSelection()
                .setStartWithEmptyVisualizationEnabled(isStartWithEmptyVisualizationEnabled());
        // The sound goes to the static WarningSounds preference, not into the model.
        WarningSounds.updatePreferredSound(getSelectedWarningSoundFromView());

        model.getEnableBetaFeaturesSelection().enable(isEnableBetaFeaturesSelected());
    }

    LengthUnit getSelectedLengthUnitFromView() {
        // Feet is checked first, so feet wins if both are selected; when neither is selected the
        // result is METERS.
        if (isFeetSelected()) {
            return LengthUnit.FEET;
        }
        if (isMetersSelected()) {
            return LengthUnit.METERS;
        }

        return LengthUnit.METERS;
    }

    PowerUnit getSelectedTxPowerUnitFromView() {
        // Milliwatts is checked first, and it is also the default when neither button is selected.
        if (isTxPowerMwSelected()) {
            return PowerUnit.MILLIWATTS;
        }
        if (isTxPowerDBmSelected()) {
            return PowerUnit.DBMS;
        }

        return PowerUnit.MILLIWATTS;
    }

    WarningSounds.Sounds getSelectedWarningSoundFromView() {
        // Needs initSelections to have run; the result is null when no sound is selected.
        return model.getWarningSoundSelectionView().getComponent().getSelectionModel()
                .getSelectedItem();
    }

    public void limitInputToNumbers(TextField textField) {
        // \d* also matches the empty string, so the field can be cleared; a minus sign or any
        // other non-digit is refused.
        final Pattern digitPattern = Pattern.compile("\\d*");
        textField.setTextFormatter(new TextFormatter<>(change -> {
            // The whole text the change would produce is tested, and returning null rejects the
            // change. Pasting "12a" into "5" is refused entirely, and the field keeps "5".
            return digitPattern.matcher(change.getControlNewText()).matches() ? change : null;
        }));
    }

    public RegulatoryDomain getSelectedRegulatoryDomainFromView() {
        // Needs initSelections to have run, because the combo box is reached through the stored
        // model.
        return model.getRegulatoryDomainSelectionView().getComboBox().getSelectionModel().getSelectedItem();
    }

    public void setMetersButtonSelected(boolean selected) {
        metersButton.setSelected(selected);
    }

    public boolean isMetersSelected() {
        return metersButton.isSelected();
    }

    public void setFeetButtonSelected(boolean selected) {
        feetButton.setSelected(selected);
    }

    public boolean isFeetSelected() {
        return feetButton.isSelected();
    }

    public void setTxPowerMwButtonSelected(boolean selected) {
        txPowerMwButton.setSelected(selected);
    }

    public boolean isTxPowerMwSelected() {
        return txPowerMwButton.isSelected();
    }

    public void setTxPowerDBmButtonSelected(boolean selected) {
        txPowerDBmButton.setSelected(selected);
    }

    public boolean isTxPowerDBmSelected() {
        return txPowerDBmButton.isSelected();
    }

    public boolean isAutomaticChannelConfigurationSelected() {
        return automaticChannelConfigurationEnabledCheckBox.isSelected();
    }

    public void setAutomaticChannelConfigurationSelected(boolean selected) {
        automaticChannelConfigurationEnabledCheckBox.setSelected(selected);
    }

    public boolean isScrollingSelectionEnabled() {
        return scrollingSelectionCheckBox.isSelected();
    }

    public void setSurveyScrolling(boolean selected) {
        scrollingSelectionCheckBox.setSelected(selected);
    }

    public void setUpdateCheck(boolean selected) {
        versionUpdateCheckBox.setSelected(selected);
    }

    public boolean isUpdateCheckEnabled() {
        return versionUpdateCheckBox.isSelected();
    }

    public boolean isAutoLocateAPsSelected() {
        return autoLocateCheckBox.isSelected();
    }

    public boolean isAutoDetectMyAPsSelected() {
        return autoDetectMyApsCheckBox.isSelected();
    }

    public void setAutoLocateAPsSelected(boolean selected) {
        autoLocateCheckBox.setSelected(selected);
    }

    public void setAutoDetectMyAPsSelected(boolean selected) {
        autoDetectMyApsCheckBox.setSelected(selected);
    }

    public void setSamplingSurveyDuration(int selected) {
        samplingSurveyDurationField.setText(Integer.toString(selected));
    }

    public int getSamplingSurveyDuration() {
        try {
            // The digit filter leaves only digits or empty text. Empty text and digit strings too
            // large for an int both throw NumberFormatException and give the minimum. For example,
            // "250" becomes 500, "45000" becomes 30000, "" becomes 500, and "99999999999" becomes
            // 500, not 30000.
            int selection = Integer.parseInt(samplingSurveyDurationField.getText());

            if (selection < SURVEY_DURATION_MIN) {
                selection = SURVEY_DURATION_MIN;
            } else if (selection > SURVEY_DURATION_MAX) {
                selection = SURVEY_DURATION_MAX;
            }

            return selection;
        } catch (NumberFormatException numberFormatException) {
            return SURVEY_DURATION_MIN;
        }
    }

    public boolean isStartWithEmptyVisualizationEnabled() {
        return startWithEmptyVisualizationCheckBox.isSelected();
    }

    public void setStartWithEmptyVisualizationEnabled(boolean selected) {
        startWithEmptyVisualizationCheckBox.setSelected(selected);
    }

    public void setSidekickFirmwareUpdateCheck(boolean selected) {
        sidekickFirmwareUpdateCheckBox.setSelected(selected);
    }

    public boolean isSidekickFirmwareUpdateCheckEnabled() {
        return sidekickFirmwareUpdateCheckBox.isSelected();
    }

    public void setEnableBetaFeaturesSelected(boolean selected) {
        enableBetaFeaturesCheckBox.setSelected(selected);
    }

    public boolean isEnableBetaFeaturesSelected() {
        return enableBetaFeaturesCheckBox.isSelected();
    }
}
