/*
 * Backs the preferences dialog. It holds the individual setting objects for the controller to read
 * and write, builds the regulatory-domain and warning-sound combo boxes, and applies locale,
 * theme, antenna-update, UI-scale and hardware-acceleration choices. Locale, theme and antenna
 * updates go through UserSettings. UI scale and hardware acceleration are JVM system properties
 * that are also stored in the preferences properties file reached through FilePathsUtil. When a
 * value changes, the previous one is kept under the key plus "_prev", and clearProperty restores
 * it when the choice is turned off.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.support.DefaultApColorSettings;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.ui.regulatoryDomain.SimpleRegulatoryDomainSelectionView;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Locale;
import java.util.Properties;

import javafx.scene.control.ComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the user preference models.
 */
public class UserPreferencesModel {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserPreferencesModel.class);

    /**
     * Preferred width shared by the domain and warning-sound combo boxes.
     */
    private static final double COMBOBOX_PREF_WIDTH = 175.0;

    /**
     * Suffix for backup keys, so a replaced prism.order value is kept under prism.order_prev.
     */
    public final static String OLD_PROPERTY_POSTFIX = "_prev";

    /**
     * System property holding the UI scale as the string form of a UIScale factor, such as "1.25".
     */
    public static final String SCALE_PROPERTY = "glass.win.uiScale";

    /**
     * Setting prism.order to "sw" selects the JavaFX software rendering pipeline, and
     * isDisableHardwareAcceleration tests for exactly that value.
     */
    public static final String HARDWARE_ACCELERATION_PROPERTY = "prism.order";

    public static final String SOFTWARE_ACCELERATION = "sw";

    private final UserSettings userSettings;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final DefaultApColorSettings defaultApColorSelection;
    private final RegulatoryDomainSelection domainSelection;
    private final SurveyMapScrollingSelection scrollingSelection;
    private final EssUpdateCheckSelection updateCheckSelection;
    private final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection;
    private final AutoLocateAPsSelection autoLocateAPsSelection;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;
    private final SimpleRegulatoryDomainSelectionView domainSelectionView;
    private final WarningSoundSelectionView warningSoundSelectionView;
    private final EnableBetaFeaturesSelection enableBetaFeaturesSelection;

    public UserPreferencesModel(UserSettings userSettings,
                                LengthUnitSetting lengthUnitSelection,
                                PowerUnitSetting txPowerUnitSelection,
                                RegulatoryDomainSelection domainSelection,
                                SurveyMapScrollingSelection scrollingSelection,
                                EssUpdateCheckSelection updateCheckSelection,
                                SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection,
                                AutoLocateAPsSelection autoLocateAPsSelection,
                                SamplingSurveyDurationSelection samplingSurveyDurationSelection,
                                StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection,
                                EnableBetaFeaturesSelection enableBetaFeaturesSelection,
                                DefaultApColorSettings defaultApColorSelection) {
        this.userSettings = userSettings;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.defaultApColorSelection = defaultApColorSelection;
        this.domainSelection = domainSelection;
        this.scrollingSelection = scrollingSelection;
        this.updateCheckSelection = updateCheckSelection;
        this.sidekickFirmwareUpdateCheckSelection = sidekickFirmwareUpdateCheckSelection;
        this.autoLocateAPsSelection = autoLocateAPsSelection;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.startWithEmptyVisualizationSelection = startWithEmptyVisualizationSelection;
        // Unlike the other members, the two selection views are created here rather than passed
        // in.
        this.domainSelectionView = new SimpleRegulatoryDomainSelectionView();
        this.warningSoundSelectionView = new WarningSoundSelectionView();
        this.enableBetaFeaturesSelection = enableBetaFeaturesSelection;
    }

    ComboBox<RegulatoryDomain> initDomainSelectionBox(UserPreferencesController controller) {
        // Each call adds another listener to the same combo box, because the view is created only
        // once, in the constructor.
        domainSelectionView.getComboBox().setId("PreferencesRegdomain");
        ComboBox<RegulatoryDomain> comboBox = domainSelectionView.getComboBox();
        comboBox.getSelectionModel().select(domainSelection.getSelection());
        comboBox.setPrefWidth(COMBOBOX_PREF_WIDTH);
        // Choosing the US domain switches the controller to feet and milliwatts; choosing any
        // other domain changes neither setting.
        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (RegulatoryDomain.findByCode("US").equals(newValue)) {
                controller.setFeetButtonSelected(true);
                controller.setTxPowerMwButtonSelected(true);
            }
        });
        return comboBox;
    }

    ComboBox<WarningSounds.Sounds> initWarningSoundSelectionView() {
        warningSoundSelectionView.getComponent().setId("PreferencesWarningsound");
        ComboBox<WarningSounds.Sounds> component = warningSoundSelectionView.getComponent();
        // Preselects the sound that WarningSounds reports as preferred.
        component.getSelectionModel().select(WarningSounds.initPreferredSound());
        component.setPrefWidth(COMBOBOX_PREF_WIDTH);
        return component;
    }

    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public PowerUnitSetting getTxPowerUnitSelection() {
        return txPowerUnitSelection;
    }

    public DefaultApColorSettings getDefaultApColorSelection() {
        return defaultApColorSelection;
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

    public AutoLocateAPsSelection getAutoLocateAPsSelection() {
        return autoLocateAPsSelection;
    }

    public SamplingSurveyDurationSelection getSamplingSurveyDurationSelection() {
        return samplingSurveyDurationSelection;
    }

    public StartWithEmptyVisualizationSelection getStartWithEmptyVisualizationSelection() {
        return startWithEmptyVisualizationSelection;
    }

    public SimpleRegulatoryDomainSelectionView getRegulatoryDomainSelectionView() {
        return domainSelectionView;
    }

    public WarningSoundSelectionView getWarningSoundSelectionView() {
        return warningSoundSelectionView;
    }

    public EnableBetaFeaturesSelection getEnableBetaFeaturesSelection() {
        return enableBetaFeaturesSelection;
    }

    /**
     * Returns true only when the locale differs from the stored one and has been written; an equal
     * locale leaves UserSettings untouched.
     */
    public boolean setLocale(Locale locale) {
        if (!getLocale().equals(locale)) {
            userSettings.setUserLocale(locale);
            return true;
        } else {
            return false;
        }
    }

    public Locale getLocale() {
        return userSettings.getUserLocale();
    }

    /**
     * Same pattern as setLocale: true only when a different theme was written.
     */
    public boolean setTheme(Theme theme) {
        if (!getTheme().equals(theme)) {
            userSettings.setUserTheme(theme);
            return true;
        } else {
            return false;
        }
    }

    public Theme getTheme() {
        return userSettings.getUserTheme();
    }

    /**
     * Writes the value to the file and then to the JVM system properties, returning false on any
     * exception. Example: with glass.win.uiScale at "1.25", setting "1.5" first stores
     * glass.win.uiScale_prev=1.25. Setting the same value again, or a key not yet in the file,
     * writes no backup, and a newer backup overwrites an older one.
     */
    private boolean setCustomProperty(String property, String value) {
        try {
            Properties props = FilePathsUtil.getPrefProperties();
            String existingValue = props.getProperty(property);

            if (existingValue != null && !existingValue.equals(value)) {
                props.put(property + OLD_PROPERTY_POSTFIX, existingValue);
                LOGGER.warn("Stored old property for backup '{}={}'", property + OLD_PROPERTY_POSTFIX, existingValue);
            }
            props.setProperty(property, value);
            // The file is stored before System.setProperty, so a store that throws leaves the
            // running JVM's value unchanged.
            FilePathsUtil.storePrefProperties(props);
            System.setProperty(property, value);
            LOGGER.warn("Set property '{}={}'", property, value);
            return true;
        } catch (Exception ex) {
            LOGGER.warn("Could not set property '{}={}'\n{}", property, value, ex.toString());
            return false;
        }
    }

    /**
     * Undoes setCustomProperty. If a backup exists, the key goes back to the backup value in both
     * the file and the JVM, and the backup key stays. Otherwise the key is removed from both.
     * Example: if prism.order was absent before acceleration was disabled, re-enabling removes it;
     * if it held another value, that value returns.
     */
    private boolean clearProperty(String property) {
        try {
            Properties props = FilePathsUtil.getPrefProperties();

            if (props.containsKey(property + OLD_PROPERTY_POSTFIX)) {
                String existingValue = props.getProperty(property + OLD_PROPERTY_POSTFIX);
                props.setProperty(property, existingValue);
                System.setProperty(property, existingValue);
                LOGGER.warn("Returned property to '{}={}'", property, existingValue);
            } else {
                props.remove(property);
                System.clearProperty(property);
                LOGGER.warn("Cleared property '{}'", property);
            }

            FilePathsUtil.storePrefProperties(props);
            return true;
        } catch (Exception ex) {
            LOGGER.warn("Could not clear property {}\n{}", property, ex.toString());
            return false;
        }
    }

    /**
     * Removes the key and its backup from the file and the key from system properties. Any
     * exception yields false.
     */
    private boolean removeProperty(String property) {
        try {
            Properties props = FilePathsUtil.getPrefProperties();
            // Unlike clearProperty, the backup is discarded rather than restored.
            props.remove(property);
            props.remove(property + OLD_PROPERTY_POSTFIX);
            System.clearProperty(property);
            FilePathsUtil.storePrefProperties(props);
            LOGGER.warn("Cleared property '{}'", property);
            return true;
        } catch (Exception ex) {
            LOGGER.warn("Could not clear property {}\n{}", property, ex.toString());
            return false;
        }
    }

    public boolean isDisableHardwareAcceleration() {
        // Reads the JVM system property, not the file, so the result reflects what the helpers
        // last set in this JVM.
        String value = System.getProperty(HARDWARE_ACCELERATION_PROPERTY);
        return value != null && value.equals(SOFTWARE_ACCELERATION);
    }

    /**
     * Returns true on success.
     */
    public boolean disableHardwareAcceleration(boolean enable) {
        // true stores prism.order=sw, backing up any other value; false restores that backup or
        // removes the key.
        if (enable) {
            return setCustomProperty(HARDWARE_ACCELERATION_PROPERTY, SOFTWARE_ACCELERATION);
        } else {
            return clearProperty(HARDWARE_ACCELERATION_PROPERTY);
        }
    }

    /**
     * Returns true on success.
     */
    public boolean setScale(UIScale uiScale) {
        // This read is outside any try, so an exception from getPrefProperties reaches the caller
        // instead of becoming false.
        Properties preferencesProperties = FilePathsUtil.getPrefProperties();
        String currentScaleProperty = preferencesProperties.getProperty(SCALE_PROPERTY);
        // AUTO always returns true: removeProperty's result is ignored. The scale and any backup
        // of it are removed.
        if (UIScale.AUTO.equals(uiScale)) {
            if (currentScaleProperty != null) {
                removeProperty(SCALE_PROPERTY);
            }
            return true;
        }
        else {
            // Stores the factor's string form, for example LARGE as "1.25" and X_LARGE as "1.5",
            // which is exactly what UIScale.from matches.
            return setCustomProperty(SCALE_PROPERTY, uiScale.getScaleFactor().toString());
        }
    }

    public UIScale getScale() {
        // Reads the system property: once removeProperty has cleared it, from(null) yields AUTO,
        // and any value that is not a factor string also yields AUTO.
        String scaleProperty = System.getProperty(SCALE_PROPERTY);
        return UIScale.from(scaleProperty);
    }

    public boolean getAntennaUpdates() {
        return userSettings.isCheckForAntennaUpdates();
    }

    public boolean setAntennaUpdates(boolean enabled) {
        return userSettings.setCheckForAntennaUpdates(enabled);
    }
}
