/*
 * Collects the preference selection objects that the preferences dialog edits, and hands them out
 * through plain getters. The fourteen selection objects come in through the constructor. The
 * regulatory-domain and warning-sound views are built here, so each model owns its own pair of
 * combo boxes. The two init methods prepare those combo boxes: each one stamps an id, preselects
 * the stored value and applies one shared preferred width. The domain box also keeps the
 * controller it is given and calls back into it whenever its selection changes.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.sitesurvey.ui.prefs.WarningSounds.Sounds;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.ui.regulatoryDomain.SimpleRegulatoryDomainSelectionView;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ComboBox;

public class UserPreferenceModel {

    /**
     * Shared preferred width for both combo boxes. It replaces the 200 that
     * WarningSoundSelectionView sets in its own constructor, because initWarningSoundSelectionView
     * runs afterwards.
     */
    private static final double COMBOBOX_PREF_WIDTH = 175;

    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection domainSelection;
    private final SurveyMapScrollingSelection scrollingSelection;
    private final EssUpdateCheckSelection updateCheckSelection;
    private final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection;
    private final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection;
    private final AutoDetectMyAPsSelection autoDetectMyAPsSelection;
    private final AutoLocateAPsSelection autoLocateAPsSelection;
    private final StartElpScannerSelection startElpScannerSelection;
    private final ElpPortSelection elpPortSelection;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;


    /**
     * Built in the constructor rather than injected, so the combo boxes these views wrap belong to
     * this model instance.
     */
    private final SimpleRegulatoryDomainSelectionView domainSelectionView;
    private final WarningSoundSelectionView warningSoundSelectionView;
    private final EnableBetaFeaturesSelection enableBetaFeaturesSelection;

    /**
     * Stores every injected selection exactly as given, with no null checks;
     * initDomainSelectionBox later dereferences domainSelection directly.
     */
    public UserPreferenceModel(LengthUnitSetting lengthUnitSelection,
                               PowerUnitSetting txPowerUnitSelection,
                               RegulatoryDomainSelection domainSelection,
                               SurveyMapScrollingSelection scrollingSelection,
                               EssUpdateCheckSelection updateCheckSelection,
                               SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection,
                               AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection,
                               AutoDetectMyAPsSelection autoDetectMyAPsSelection,
                               AutoLocateAPsSelection autoLocateAPsSelection,
                               StartElpScannerSelection startElpScannerSelection,
                               ElpPortSelection elpPortSelection,
                               SamplingSurveyDurationSelection samplingSurveyDurationSelection,
                               StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection,
                               EnableBetaFeaturesSelection enableBetaFeaturesSelection) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.domainSelection = domainSelection;
        this.scrollingSelection = scrollingSelection;
        this.updateCheckSelection = updateCheckSelection;
        this.sidekickFirmwareUpdateCheckSelection = sidekickFirmwareUpdateCheckSelection;
        this.automaticChannelConfigurationSelection = automaticChannelConfigurationSelection;
        this.autoDetectMyAPsSelection = autoDetectMyAPsSelection;
        this.autoLocateAPsSelection = autoLocateAPsSelection;
        this.startElpScannerSelection = startElpScannerSelection;
        this.elpPortSelection = elpPortSelection;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.startWithEmptyVisualizationSelection = startWithEmptyVisualizationSelection;
        this.domainSelectionView = new SimpleRegulatoryDomainSelectionView();
        this.warningSoundSelectionView = new WarningSoundSelectionView();
        this.enableBetaFeaturesSelection = enableBetaFeaturesSelection;
    }

    /**
     * Prepares the regulatory-domain combo box and returns the same instance that
     * domainSelectionView holds, so reads through getRegulatoryDomainSelectionView see what the
     * user picked.
     */
    ComboBox<RegulatoryDomain> initDomainSelectionBox(UserPreferenceController controller) {
        domainSelectionView.getComboBox().setId("PreferencesRegdomain");
        final ComboBox<RegulatoryDomain> comboBox = domainSelectionView.getComboBox();

        // Preselects the stored domain before the listener is attached, so this initial selection
        // does not push feet and milliwatt onto the controller.
        comboBox.getSelectionModel().select(domainSelection.getSelection());
        comboBox.setPrefWidth(COMBOBOX_PREF_WIDTH);

        // The listener keeps the controller passed in and fires on every later selection change,
        // whether the user or code makes it.
        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Only a switch to the domain with code US forces the unit buttons, setting feet and
            // mW. Choosing any other domain leaves both buttons as they are rather than switching
            // them back.
            if (RegulatoryDomain.findByCode("US").equals(newValue)) {
                controller.setFeetButtonSelected(true);
                controller.setTxPowerMwButtonSelected(true);
            }
        });

        return comboBox;
    }

    /**
     * Prepares the warning-sound combo box. The id and preselection repeat what
     * WarningSoundSelectionView already did, but the sound is re-read from user settings, so the
     * box reflects the value stored at the time of this call.
     */
    ComboBox<Sounds> initWarningSoundSelectionView() {
        warningSoundSelectionView.getComponent().setId("PreferencesWarningsound");
        final ComboBox<Sounds> comboBox = warningSoundSelectionView.getComponent();

        // initPreferredSound reads the stored setting each time instead of using the cached
        // WarningSounds.getPreferredSound value.
        comboBox.getSelectionModel().select(WarningSounds.initPreferredSound());
        comboBox.setPrefWidth(COMBOBOX_PREF_WIDTH);

        return comboBox;
    }

    /**
     * This getter and those below return the held references themselves, not copies.
     */
    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public PowerUnitSetting getTxPowerUnitSelection() {
        return txPowerUnitSelection;
    }

    public RegulatoryDomainSelection getDomainSelection() {
        return domainSelection;
    }

    public SurveyMapScrollingSelection getScrollingSelection() {
        return scrollingSelection;
    }

    public EssUpdateCheckSelection getUpdateCheckSelection() {
        return updateCheckSelection;
    }

    public SidekickFirmwareUpdateCheckSelection getSidekickFirmwareUpdateCheckSelection() {
        return sidekickFirmwareUpdateCheckSelection;
    }

    public AutomaticChannelConfigurationSelection getAutomaticChannelConfigurationSelection() {
        return automaticChannelConfigurationSelection;
    }

    public AutoDetectMyAPsSelection getAutoDetectMyAPsSelection() {
        return autoDetectMyAPsSelection;
    }

    public AutoLocateAPsSelection getAutoLocateAPsSelection() {
        return autoLocateAPsSelection;
    }

    public StartElpScannerSelection getStartElpScannerSelection() {
        return startElpScannerSelection;
    }

    public ElpPortSelection getElpPortSelection() {
        return elpPortSelection;
    }

    public SamplingSurveyDurationSelection getSamplingSurveyDurationSelection() {
        return samplingSurveyDurationSelection;
    }

    public StartWithEmptyVisualizationSelection getStartWithEmptyVisualizationSelection() {
        return startWithEmptyVisualizationSelection;
    }

    /**
     * Returns the view created in the constructor, whose combo box is the one configured by
     * initDomainSelectionBox.
     */
    public SimpleRegulatoryDomainSelectionView getRegulatoryDomainSelectionView() {
        return this.domainSelectionView;
    }

    public WarningSoundSelectionView getWarningSoundSelectionView() {
        return warningSoundSelectionView;
    }

    public EnableBetaFeaturesSelection getEnableBetaFeaturesSelection() {
        return this.enableBetaFeaturesSelection;
    }
}
