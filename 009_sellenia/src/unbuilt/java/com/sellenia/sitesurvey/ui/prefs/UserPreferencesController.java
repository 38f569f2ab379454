/*
 * Binds the controls of a user preferences dialog, injected from FXML, to a UserPreferencesModel,
 * and reports changed options to ReportingHooks. The FXML loader calls initialize to set the
 * labels, styling, node ids and a digits-only filter. The caller must then call initSelections,
 * which stores the model and hooks and copies each stored value into its control. save reads the
 * controls back and passes each value to a model setter (or to WarningSounds). When a setter
 * returns true, the option is recorded in a name-to-value map, and all recorded options are sent
 * as one analytics sequence. Locale, theme and scale changes show a restart-required message, and
 * on non-Windows systems the scale and hardware-acceleration controls are disabled and are not
 * saved.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.SupportedLocale;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.ui.accesspoint.ApColorComboBox;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.layout.BorderPane;
import javafx.util.StringConverter;

import static com.sellenia.commons.string.StringUtils.capitalize;
import static com.sellenia.locale.Messages.getString;

public class UserPreferencesController
{
    /**
     * Appended to the hardware acceleration label text in localizeLabels.
     */
    private static final String BETA_POSTFIX = getString("DefaultUserPreferenceView.BetaPostfix");
    /**
     * Inclusive bounds that getSamplingSurveyDuration clamps the typed value to.
     */
    private static final int SURVEY_DURATION_MIN = 500;
    private static final int SURVEY_DURATION_MAX = 30_000;

    /**
     * Empty containers whose left slot is filled in initSelections with views that the model
     * builds.
     */
    @FXML
    private BorderPane domainSelectionPane;
    @FXML
    private BorderPane warningSoundSelectionPane;
    @FXML
    private ComboBox<Locale> localeSelection;
    @FXML
    private ComboBox<UIScale> scaleSelection;
    @FXML
    private Label scale;
    @FXML
    private Label scaleInfo;
    @FXML
    private Label theme;
    @FXML
    private ComboBox<Theme> themeSelection;
    @FXML
    private Label userLocale;
    @FXML
    private Label restartRequired;

    @FXML
    private CheckBox autoLocateCheckBox;
    @FXML
    private CheckBox scrollingSelectionCheckBox;
    @FXML
    private CheckBox sidekickFirmwareUpdateCheckBox;
    @FXML
    private Label antennaUpdates;
    @FXML
    private CheckBox antennaUpdateSelection;
    @FXML
    private CheckBox startWithEmptyVisualizationCheckBox;
    @FXML
    private CheckBox versionUpdateCheckBox;
    @FXML
    private CheckBox enableBetaFeaturesCheckBox;

    @FXML
    private Label autoLocateLabel;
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
    @FXML
    public Label defaultAccessPointColorLabel;

    @FXML
    private RadioButton feetButton;
    @FXML
    private RadioButton metersButton;
    @FXML
    private RadioButton txPowerDBmButton;
    @FXML
    private RadioButton txPowerMwButton;

    @FXML
    public ApColorComboBox defaultAccessPointColorComboBox;

    @FXML
    private TextField samplingSurveyDurationField;


    @FXML
    private Label disableHardwareAccelerationLabel;
    @FXML
    private Label disableHardwareAccelerationInfo;
    @FXML
    private CheckBox disableHardwareAccelerationCheckBox;

    @FXML
    private Label generalLabel;
    @FXML
    private Label applicationLabel;

    /**
     * Text put into restartRequired by the locale, scale and theme value listeners; nothing in
     * this class clears it again.
     */
    private static final String restartRequiredText = getString("DefaultUserPreferenceView.restartNeededWarning");


    /**
     * Null until initSelections runs, so save and the selection getters that go through the model
     * must not be called before that.
     */
    private UserPreferencesModel model;
    private ReportingHooks analyticsService;
    /**
     * Maps an option name to its new value as reported text. It is filled by the save helpers and
     * read once at the end of save; an option saved twice keeps only its last value.
     */
    private Map<String, String> changedValueToOptions = new HashMap<>();

    /**
     * Runs after FXML injection and before initSelections, so it only touches controls and uses no
     * model state.
     */
    @FXML
    private void initialize()
    {
        localizeLabels();
        initComponentStyling();
        setUIComponentNames();
        // The filter is installed here, before initSelections writes the stored duration, and a
        // decimal number passes it.
        limitInputToNumbers(samplingSurveyDurationField);

        // Passing false enables the survey-related label, checkbox and field group.
        disableSurveyRelatedPreferences(false);
    }

    private void initComponentStyling()
    {
        // Both section headers get the same accent text color through a CSS looked-up color.
        generalLabel.setStyle("-fx-text-fill: -text-color-primary-accent;");
        applicationLabel.setStyle("-fx-text-fill: -text-color-primary-accent;");
        JavaFXStyle.styleTextField(samplingSurveyDurationField);
    }

    /**
     * Sets the disabled state of the auto-locate, map-scrolling and sampling-duration labels and
     * controls together.
     */
    private void disableSurveyRelatedPreferences(boolean disabled) {
        autoLocateLabel.setDisable(disabled);
        autoLocateCheckBox.setDisable(disabled);
        scrollingSelectionLabel.setDisable(disabled);
        scrollingSelectionCheckBox.setDisable(disabled);
        samplingSurveyDurationLabel.setDisable(disabled);
        samplingSurveyDurationField.setDisable(disabled);
    }

    /**
     * Gives the controls fixed node ids that do not depend on the localized text set in
     * localizeLabels.
     */
    private void setUIComponentNames()
    {
        metersButton.setId("PreferencesMeters");
        feetButton.setId("PreferencesFeet");
        txPowerMwButton.setId("PreferencesmW");
        txPowerDBmButton.setId("PreferencesDBm");
        autoLocateCheckBox.setId("PreferencesAutoplaceAPs");
        scrollingSelectionCheckBox.setId("PreferencesScrollmapwhilesurveying");
        versionUpdateCheckBox.setId("PreferencesCheckforupdates");
        sidekickFirmwareUpdateCheckBox.setId("PreferencesCheckforFirmwareUpdates");
        startWithEmptyVisualizationCheckBox.setId("PreferencesStartWithEmptyVisualization");
        samplingSurveyDurationField.setId("PreferencesMinstopngotime");
        enableBetaFeaturesCheckBox.setId("PreferencesEnableBetaFeatures");
    }

    /**
     * Public so that it can be run again; it only sets text and reads no model state. The language
     * label is a fixed English literal rather than a looked-up string.
     */
    public void localizeLabels()
    {
        userLocale.setText("Language");
        generalLabel.setText(getString("DefaultUserPreferenceView.User").toUpperCase());
        applicationLabel.setText(getString("AirtimeFrequencyBandViewTooltipProducer.Application").toUpperCase());

        // LengthUnit group
        lengthUnitLabel.setText(getString("DefaultUserPreferenceView.RadioButtonGroupTitle"));
        // The radio button text comes from the unit's own name, capitalized, not from the message
        // bundle.
        metersButton.setText(capitalize(LengthUnit.METERS.getName()));
        feetButton.setText(capitalize(LengthUnit.FEET.getName()));

        powerUnitLabel.setText(getString("DefaultUserPreferenceView.PowerUnitRadioButtonGroupTitle"));
        txPowerMwButton.setText(getString("TransmitPowerViewController.MilliWatts"));
        txPowerDBmButton.setText(getString("DefaultUnitFormat.DBm"));

        domainSelectionLabel.setText(getString("DefaultUserPreferenceView.regulatoryDomain"));
        samplingSurveyDurationLabel.setText(getString("DefaultUserPreferenceView.samplingSurveyDurationTitle"));
        warningSoundSelectionLabel.setText(getString("DefaultUserPreferenceView.warningSound"));
        autoLocateLabel.setText(getString("DefaultUserPreferenceView.autoPlaceAPs"));
        scrollingSelectionLabel.setText(getString("DefaultUserPreferenceView.ScrollMapWhileSurveyingSelectionLabel"));
        versionUpdateLabel.setText(getString("DefaultUserPreferenceView.UpdateCheckSelectionLabel"));
        sidekickFirmwareUpdateLabel.setText(getString("DefaultUserPreferenceView.SidekickFirmwareUpdateCheckSelectionLabel"));
        startWithEmptyVisualizationLabel.setText(getString("DefaultUserPreferenceView.startWithEmptyVisualizationTitle"));
        enableBetaFeaturesLabel.setText(getString("DefaultUserPreferenceView.enableBetaFeatures"));
        defaultAccessPointColorLabel.setText(getString("DefaultUserPreferenceView.DefaultSimulatedApColor"));
        scale.setText(getString("DefaultUserPreferenceView.ScaleLabel"));
        theme.setText(getString("DefaultUserPreferenceView.ThemeLabel"));
        antennaUpdates.setText(getString("DefaultUserPreferenceView.AntennaUpdateLabel"));
        // The beta postfix marks this as a beta option in the label text.
        disableHardwareAccelerationLabel.setText(getString("DefaultUserPreferenceView.DisableHardwareAccelerationLabel") + BETA_POSTFIX);
    }

    /**
     * Must be called once, after FXML loading and before save. It keeps the model and hooks for
     * later use and fills every control from the stored preferences.
     */
    public void initSelections(UserPreferencesModel model, ReportingHooks analyticsService)
    {
        this.model = model;
        this.analyticsService = analyticsService;
        // The model builds the regulatory domain box and receives this controller as an argument.
        // The selected domain is later read back through model.getRegulatoryDomainSelectionView().
        domainSelectionPane.setLeft(model.initDomainSelectionBox(this));
        warningSoundSelectionPane.setLeft(model.initWarningSoundSelectionView());
        setSurveyScrolling(model.getScrollingSelection().isScrollingEnabled());
        setUpdateCheck(model.getUpdateCheckSelection().isUpdateCheckEnabled());
        setSidekickFirmwareUpdateCheck(model.getSidekickFirmwareUpdateCheckSelection().isUpdateCheckEnabled());
        setAutoLocateAPsSelected(model.getAutoLocateAPsSelection().isAutoLocationOfAPsEnabled());
        // Both buttons of each radio pair are set from the same stored unit. If the unit matched
        // neither constant, both would stay unselected and the view getters would fall back to
        // their defaults.
        setMetersButtonSelected(model.getLengthUnitSelection().getLengthUnit().equals(LengthUnit.METERS));
        setFeetButtonSelected(model.getLengthUnitSelection().getLengthUnit().equals(LengthUnit.FEET));
        setTxPowerMwButtonSelected(model.getTxPowerUnitSelection().getPowerUnit().equals(PowerUnit.MILLIWATTS));
        setTxPowerDBmButtonSelected(model.getTxPowerUnitSelection().getPowerUnit().equals(PowerUnit.DBMS));
        setSamplingSurveyDuration(model.getSamplingSurveyDurationSelection().getSamplingSurveyDuration());
        setStartWithEmptyVisualizationEnabled(model.getStartWithEmptyVisualizationSelection().isStartWithEmptyVisualizationEnabled());
        initEnableBetaFeaturesSelected(model.getEnableBetaFeaturesSelection().isEnableBetaFeatures());
        initDefaultAccessPointColorSelection(model.getDefaultApColorSelection().getDefaultApColorHex());

        // These read model state, so they run only after the model field has been assigned above.
        initLocaleSelection();
        initThemeSelection();
        initScaleSelection();
        initAntennaSelection();
        initDisableHardwareAccelerationSelection();
    }

    /**
     * Fills the language combo with the supported locales and preselects the stored one before the
     * change listener is attached.
     */
    private void initLocaleSelection()
    {
        JavaFXStyle.styleComboBox(localeSelection);
        localeSelection.getItems().addAll(SupportedLocale.getLocales());
        localeSelection.getSelectionModel().select(model.getLocale());
        localeSelection.setConverter(new StringConverter<>()
        {
            @Override
            public String toString(Locale object)
            {
                // Shows each locale by its language name in English, whatever the current UI
                // locale is.
                return object.getDisplayLanguage(Locale.ENGLISH);
            }

            @Override
            public Locale fromString(String string)
            {
                // Returns null because text is only parsed back into a locale when the combo box
                // is edited as text.
                return null;
            }
        });
        // Added after the initial select so that loading the stored value does not show the
        // restart message. Any later change shows it, even a change back to the original value.
        localeSelection.valueProperty().addListener((InvalidationListener) observable -> restartRequired.setText(restartRequiredText));
    }

    /**
     * Fills the scale combo from UIScale, shows each item by its label, and preselects the stored
     * scale.
     */
    private void initScaleSelection()
    {
        JavaFXStyle.styleComboBox(scaleSelection);
        scaleSelection.getItems().addAll(UIScale.values());
        scaleSelection.getSelectionModel().select(model.getScale());
        scaleSelection.setConverter(new StringConverter<>()
        {
            @Override
            public String toString(UIScale object)
            {
                return object.getLabel();
            }

            @Override
            public UIScale fromString(String string)
            {
                return null;
            }
        });

        // On non-Windows systems the scale is forced to AUTO and locked. This happens before the
        // listener is attached, so no restart message appears, and save skips saveScale there, so
        // the forced value is never written.
        if (!OS.isWindows())
        {
            scaleSelection.getSelectionModel().select(UIScale.AUTO);
            scaleInfo.setText(getString("DefaultUserPreferenceView.ScaleInfo"));
            scaleInfo.setDisable(true);
            scaleSelection.setDisable(true);
        }
        scaleSelection.valueProperty().addListener((InvalidationListener) observable -> restartRequired.setText(restartRequiredText));
    }

    /**
     * Shows the stored hardware acceleration flag. On non-Windows systems the checkbox is locked
     * and an info text explains this, and save does not write this flag there.
     */
    private void initDisableHardwareAccelerationSelection() {
        disableHardwareAccelerationCheckBox.setSelected(model.isDisableHardwareAcceleration());

        if (!OS.isWindows()) {
            disableHardwareAccelerationCheckBox.setDisable(true);
            disableHardwareAccelerationInfo.setText(getString("DefaultUserPreferenceView.DisableHardwareAccelerationInfo"));
            disableHardwareAccelerationInfo.setDisable(true);
        }
    }

    /**
     * Lists every Theme constant, shows each by its style name, and preselects the stored theme
     * before the restart listener is attached.
     */
    private void initThemeSelection()
    {
        JavaFXStyle.styleComboBox(themeSelection);
        themeSelection.getItems().addAll(Theme.values());
        themeSelection.getSelectionModel().select(model.getTheme());
        themeSelection.setConverter(new StringConverter<>()
        {
            @Override
            public String toString(Theme object)
            {
                return object.getStyleName();
            }

            @Override
            public Theme fromString(String string)
            {
                return null;
            }
        });
        themeSelection.valueProperty().addListener((InvalidationListener) observable -> restartRequired.setText(restartRequiredText));
    }

    private void initAntennaSelection() {
        antennaUpdateSelection.setSelected(model.getAntennaUpdates());
    }

    /**
     * Pushes each control value to the model in a fixed order, then reports only if at least one
     * setter returned true. For example, if only the length unit became feet and the theme
     * changed, the map holds two entries, so the hooks get one onWarning, two onTask calls and one
     * onInfo. HashMap iteration gives the onTask calls no fixed order.
     */
    public void save()
    {
        saveLengthUnitType();
        savePowerUnitType();
        saveRegulatoryDomainSelection();
        saveScrollingEnabled();
        saveUpdateChecksEnabled();
        saveSidekickUpdateChecksEnabled();
        saveAntennaUpdateChecksEnabled();
        saveAutoLocateAps();
        saveSamplingDuration();
        saveStartWithEmptyVisualization();
        savePreferredWarningSound();
        saveBetaFeaturesEnabled();
        saveDefaultColor();
        saveLocale();
        saveTheme();
        // Scale and hardware acceleration are written only on Windows, which matches the controls
        // being disabled elsewhere.
        if (OS.isWindows())
        {
            saveScale();
            saveDisableHardwareAcceleration();
        }

        if (!changedValueToOptions.isEmpty())
        {
            // The same event type string is passed to all three hook calls, so they can be grouped
            // together.
            String onWarningText = AnalyticsToolUsage.PREFERENCES_CHANGED.getTypeAsString();
            analyticsService.onWarning(onWarningText);
            for (Map.Entry<String, String> entry : changedValueToOptions.entrySet())
            {
                // Each task carries the option name as its key and the new value as the TaskParams
                // type.
                TaskParams taskParam = new TaskParams.Builder().type(entry.getValue()).build();
                analyticsService.onTask(onWarningText, entry.getKey(), taskParam);
            }
            analyticsService.onInfo(onWarningText);
        }
    }

    /**
     * Reads the radio selection, with meters as the fallback, and records the unit's abbreviation
     * if the model accepts it as a change.
     */
    private void saveLengthUnitType()
    {
        LengthUnit lengthUnit = getSelectedLengthUnitFromView();
        if (model.getLengthUnitSelection().setLengthUnit(lengthUnit))
        {
            addValueToChangedOptions("length unit", lengthUnit.getAbbrev());
        }
    }

    private void savePowerUnitType()
    {
        PowerUnit powerUnit = getSelectedTxPowerUnitFromView();
        if (model.getTxPowerUnitSelection().setPowerUnit(powerUnit))
        {
            addValueToChangedOptions("power unit", powerUnit.getName());
        }
    }

    /**
     * Records the selected domain's name when the model's domain selection reports a change.
     */
    private void saveRegulatoryDomainSelection()
    {
        RegulatoryDomain regulatoryDomain = getSelectedRegulatoryDomainFromView();
        if (model.getDomainSelection().select(regulatoryDomain))
        {
            addValueToChangedOptions("regulatory domain", regulatoryDomain.getName());
        }
    }

    private void saveScrollingEnabled()
    {
        boolean scrollingEnabled = isScrollingSelectionEnabled();
        if (model.getScrollingSelection().setScrollingEnabled(scrollingEnabled))
        {
            addValueToChangedOptions("survey map scrolling", Boolean.toString(scrollingEnabled));
        }
    }

    private void saveUpdateChecksEnabled()
    {
        boolean updateCheckEnabled = isUpdateCheckEnabled();
        if (model.getUpdateCheckSelection().setUpdateCheckEnabled(updateCheckEnabled))
        {
            addValueToChangedOptions("check app update", Boolean.toString(updateCheckEnabled));
        }
    }

    private void saveSidekickUpdateChecksEnabled()
    {
        boolean updateCheckEnabled = isSidekickFirmwareUpdateCheckEnabled();
        if (model.getSidekickFirmwareUpdateCheckSelection().setUpdateCheckEnabled(updateCheckEnabled))
        {
            addValueToChangedOptions("check SK firmware update", Boolean.toString(updateCheckEnabled));
        }
    }

    private void saveAntennaUpdateChecksEnabled()
    {
        // Antenna updates are set directly on the model rather than through a separate selection
        // object like the other checkboxes.
        boolean updateEnabled = antennaUpdateSelection.isSelected();
        if ( model.setAntennaUpdates(updateEnabled) )
            addValueToChangedOptions("check Antenna update", Boolean.toString(updateEnabled));
    }


    private void saveAutoLocateAps()
    {
        boolean autoLocateAPs = isAutoLocateAPsSelected();
        if (model.getAutoLocateAPsSelection().setAutoLocationOfAPsEnabled(autoLocateAPs))
        {
            addValueToChangedOptions("autolocate APs", Boolean.toString(autoLocateAPs));
        }
    }

    private void saveSamplingDuration()
    {
        // The clamped value is what gets saved and reported, not the raw text. For example, "100"
        // is stored as 500, while the field itself keeps showing "100".
        int duration = getSamplingSurveyDuration();
        if (model.getSamplingSurveyDurationSelection().setSamplingSurveyDuration(duration))
        {
            addValueToChangedOptions("minimum Stop-and-Go sampling duration", String.valueOf(duration));
        }
    }

    private void saveStartWithEmptyVisualization()
    {
        boolean startWithEmptyVisualizationEnabled = isStartWithEmptyVisualizationEnabled();
        if (model.getStartWithEmptyVisualizationSelection().setStartWithEmptyVisualizationEnabled(startWithEmptyVisualizationEnabled))
        {
            addValueToChangedOptions("start with empty visualization", Boolean.toString(startWithEmptyVisualizationEnabled));
        }
    }

    /**
     * The warning sound is stored through the static WarningSounds.updatePreferredSound rather
     * than through the model.
     */
    private void savePreferredWarningSound()
    {
        WarningSounds.Sounds sound = getSelectedWarningSoundFromView();
        if (WarningSounds.updatePreferredSound(sound))
        {
            addValueToChangedOptions("warning sound", sound.name());
        }
    }

    private void saveBetaFeaturesEnabled()
    {
        boolean isBetaFeaturesTabSelected = isEnableBetaFeaturesSelected();
        if (model.getEnableBetaFeaturesSelection().enable(isBetaFeaturesTabSelected))
        {
            addValueToChangedOptions("enable beta features", Boolean.toString(isBetaFeaturesTabSelected));
        }
    }

    /**
     * An empty hex is reported as "clear". Any other hex is looked up in HEX_TO_APCOLOR to get its
     * reporting name, so the value from the combo box is expected to be a key of that map.
     */
    private void saveDefaultColor()
    {
        String selectedDefaultAccessPointColorHex = getSelectedDefaultAccessPointColorHex();
        if (model.getDefaultApColorSelection().setDefaultApColorHex(selectedDefaultAccessPointColorHex))
        {
            addValueToChangedOptions("default AP color",
                    "".equals(selectedDefaultAccessPointColorHex) ?
                        "clear" :
                        ApColor.HEX_TO_APCOLOR.get(selectedDefaultAccessPointColorHex).getReportingName());
        }
    }

    /**
     * Reads the combo's current item and reports it by its English language name, the same text
     * the combo shows.
     */
    private void saveLocale()
    {
        Locale locale = localeSelection.getSelectionModel().getSelectedItem();

        if (model.setLocale(locale))
            addValueToChangedOptions("locale", locale.getDisplayLanguage(Locale.ENGLISH));
    }

    private void saveTheme()
    {
        Theme theme = themeSelection.getSelectionModel().getSelectedItem();

        if (model.setTheme(theme))
            addValueToChangedOptions("theme", theme.getStyleName());
    }

    /**
     * Called only on Windows, where the scale combo is enabled.
     */
    private void saveScale() {
        UIScale scale = scaleSelection.getSelectionModel().getSelectedItem();
        if (model.setScale(scale)) {
            addValueToChangedOptions("scale", scale.getLabel());
        }
    }

    private void saveDisableHardwareAcceleration() {
        boolean disabled = disableHardwareAccelerationCheckBox.isSelected();
        if (model.disableHardwareAcceleration(disabled)) {
            addValueToChangedOptions("disable hardware acceleration", Boolean.toString(disabled));
        }
    }

    /**
     * A plain put, so a later call for the same option name replaces the earlier value.
     */
    private void addValueToChangedOptions(String optionName, String optionValue)
    {
        changedValueToOptions.put(optionName, optionValue);
    }

    /**
     * Feet is checked first. If no button is selected, meters is returned.
     */
    LengthUnit getSelectedLengthUnitFromView()
    {
        if (isFeetSelected())
            return LengthUnit.FEET;
        if (isMetersSelected())
            return LengthUnit.METERS;
        return LengthUnit.METERS;
    }

    /**
     * Milliwatts is checked first. If no button is selected, milliwatts is returned.
     */
    PowerUnit getSelectedTxPowerUnitFromView()
    {
        if (isTxPowerMwSelected())
            return PowerUnit.MILLIWATTS;
        if (isTxPowerDBmSelected())
            return PowerUnit.DBMS;
        return PowerUnit.MILLIWATTS;
    }

    /**
     * Reads the selection from the warning sound view that the model built during initSelections.
     */
    WarningSounds.Sounds getSelectedWarningSoundFromView()
    {
        return model.getWarningSoundSelectionView().getComponent().getSelectionModel().getSelectedItem();
    }

    /**
     * Accepts an edit only if the whole resulting text matches \d*. For example, typing "12a" or
     * pasting "1,000" is discarded because the filter returns null, while clearing the field is
     * allowed.
     */
    public void limitInputToNumbers(TextField textField)
    {
        Pattern pattern = Pattern.compile("\\d*");
        textField.setTextFormatter(new TextFormatter<Void>((UnaryOperator<Change>) change -> {
            return pattern.matcher(change.getControlNewText()).matches() ? change : null;
        }));
    }

    /**
     * Reads the combo box inside the domain selection view that the model created in
     * initSelections.
     */
    public RegulatoryDomain getSelectedRegulatoryDomainFromView()
    {
        return model.getRegulatoryDomainSelectionView().getComboBox().getSelectionModel().getSelectedItem();
    }

    // LengthUnit related methods

    public void setMetersButtonSelected(boolean selected)
    {
        metersButton.setSelected(selected);
    }

    public boolean isMetersSelected()
    {
        return metersButton.isSelected();
    }

    public void setFeetButtonSelected(boolean selected)
    {
        feetButton.setSelected(selected);
    }

    public boolean isFeetSelected()
    {
        return feetButton.isSelected();
    }

    // Power Unit related methods

    public void setTxPowerMwButtonSelected(boolean selected)
    {
        txPowerMwButton.setSelected(selected);
    }

    public boolean isTxPowerMwSelected()
    {
        return txPowerMwButton.isSelected();
    }

    public void setTxPowerDBmButtonSelected(boolean selected)
    {
        txPowerDBmButton.setSelected(selected);
    }

    public boolean isTxPowerDBmSelected()
    {
        return txPowerDBmButton.isSelected();
    }

    public boolean isScrollingSelectionEnabled()
    {
        return scrollingSelectionCheckBox.isSelected();
    }

    public void setSurveyScrolling(boolean selected)
    {
        scrollingSelectionCheckBox.setSelected(selected);
    }

    public void setUpdateCheck(boolean bool)
    {
        versionUpdateCheckBox.setSelected(bool);
    }

    public boolean isUpdateCheckEnabled()
    {
        return versionUpdateCheckBox.isSelected();
    }

    public boolean isAutoLocateAPsSelected()
    {
        return autoLocateCheckBox.isSelected();
    }

    public void setAutoLocateAPsSelected(boolean selected)
    {
        autoLocateCheckBox.setSelected(selected);
    }

    public void setSamplingSurveyDuration(int duration)
    {
        samplingSurveyDurationField.setText(Integer.toString(duration));
    }

    /**
     * Parses the field and clamps it. For example, 100 becomes 500, 45000 becomes 30000 and 2500
     * stays 2500. Empty text or a number too long for an int, such as "99999999999", throws
     * NumberFormatException and yields the minimum, 500, even when the typed number was large.
     */
    public int getSamplingSurveyDuration()
    {
        try
        {
            int i = Integer.parseInt(samplingSurveyDurationField.getText());
            if (i < SURVEY_DURATION_MIN)
                i = SURVEY_DURATION_MIN;
            else if (i > SURVEY_DURATION_MAX)
                i = SURVEY_DURATION_MAX;
            return i;
        }
        catch (NumberFormatException e)
        {
            return SURVEY_DURATION_MIN;
        }
    }

    public boolean isStartWithEmptyVisualizationEnabled()
    {
        return startWithEmptyVisualizationCheckBox.isSelected();
    }

    public void setStartWithEmptyVisualizationEnabled(boolean selected)
    {
        startWithEmptyVisualizationCheckBox.setSelected(selected);
    }


    // Sidekick Firmware Upgrade check

    public void setSidekickFirmwareUpdateCheck(boolean selected)
    {
        sidekickFirmwareUpdateCheckBox.setSelected(selected);
    }

    public boolean isSidekickFirmwareUpdateCheckEnabled()
    {
        return sidekickFirmwareUpdateCheckBox.isSelected();
    }

    /**
     * Sets the checkbox, applies the dependent disabled state at once, then attaches a listener so
     * that later toggles keep the dependents in step. The new value arrives untyped because the
     * listener is a raw ChangeListener, so it is cast to Boolean.
     */
    public void initEnableBetaFeaturesSelected(boolean selected)
    {
        enableBetaFeaturesCheckBox.setSelected(selected);
        disableBetaPreferencesControls(!selected);
        enableBetaFeaturesCheckBox.selectedProperty().addListener((ChangeListener) (observableValue, o, nv) -> {
            disableBetaPreferencesControls(!(Boolean) nv);
        });
    }

    private void disableBetaPreferencesControls(boolean disabled)
    {
        /* No preference controls currently depend on beta features */
    }

    public boolean isEnableBetaFeaturesSelected()
    {
        return enableBetaFeaturesCheckBox.isSelected();
    }

    /**
     * A hex that is not in HEX_TO_APCOLOR, including an empty one, gives an empty Optional, so the
     * combo starts with no color chosen.
     */
    public void initDefaultAccessPointColorSelection(String defaultApColorHex)
    {
        final ApColor apColor = ApColor.HEX_TO_APCOLOR.get(defaultApColorHex);
        defaultAccessPointColorComboBox.initialSelected(
            apColor != null ? Optional.of(apColor.getMainColor()) : Optional.empty());
    }

    /**
     * The hex returned here is compared with the stored value by the model in saveDefaultColor.
     */
    public String getSelectedDefaultAccessPointColorHex()
    {
        return defaultAccessPointColorComboBox.getSelectedColorHex();
    }
}
