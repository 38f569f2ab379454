/*
 * JavaFX controller for a form of network capacity settings: per-band SSID counts and minimum data
 * rates for 2.4, 5 and 6 GHz, plus one RTS/CTS switch, one BSS coloring switch and one max
 * associated clients field. Values move between a CapacitySettingsManager and the controls through
 * a per-band map of NetworkCapacitySettingsFX objects, and a NetworkCapacitySettingFieldsProcessor
 * sits between that map and the controls. updateView and displayDefaultValues fill the controls.
 * saveSettings reads the controls back into a new map, and updateNetworkCapacitySettings writes
 * only changed values into the manager and notifies it once. FXML calls initialize, but the
 * numeric filters and focus-loss checks need the manager, so initNumericalTextFields must be
 * called separately.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.rate.IEEE80211RateState;
import com.sellenia.wifi.rate.PredefinedRateSetupFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

public class NetworkConfigurationController {

    /**
     * Keys that fetchDefaultFieldValue compares with equals to choose where a default comes from.
     * They are not looked up in any resource.
     */
    private static final String FIELD_NUMBER_OF_SSIDS_2_4_GHZ = "number_of_ssids_2_4_ghz";
    private static final String FIELD_NUMBER_OF_SSIDS_5_GHZ = "number_of_ssids_5_ghz";
    private static final String FIELD_NUMBER_OF_SSIDS_6_GHZ = "number_of_ssids_6_ghz";
    private static final String FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER = "max_associated_clients_number";

    @FXML
    TextField numberSSIDsTwoPointFourGHzTextField;
    @FXML
    TextField numberSSIDsFiveGHzTextField;
    @FXML
    TextField numberSSIDsSixGHzTextField;
    @FXML
    ComboBox<IEEE80211NonHTRate> twoPointFourGHzRateComboBox;
    @FXML
    ComboBox<IEEE80211NonHTRate> fiveGHzRateComboBox;
    @FXML
    ComboBox<IEEE80211NonHTRate> sixGHzRateComboBox;
    /**
     * The only RTS/CTS control: its selected state is the one value saved for every band and is
     * filled from the 2.4 GHz entry.
     */
    @FXML
    SwitchButton rtsCtsEnabledCheckBox;
    @FXML
    private Label minimumDataRateLabel;
    @FXML
    private Label bandSteeringNameLabel;
    @FXML
    private Label numberOfSSIDsLabel;
    @FXML
    private Label rtsCtsLabel;
    @FXML
    private Label perRadio2Point4GHzLabel;
    @FXML
    private Label perRadio5GHzLabel;
    @FXML
    private Label perRadio6GHzLabel;
    @FXML
    private Label minDataRateInfoLabel;
    @FXML
    private GridPane settingsGridPane;
    @FXML
    private Label maxAssociatedClientsLabel;
    @FXML
    private Label perRadioMaxAssociatedClientsLabel;
    @FXML
    TextField maxAssociatedClientsTextField;
    @FXML
    private Label bssColoringLabel;
    /**
     * Its visibility is set by initBSSColoringComponents, but its selected state is saved and
     * filled whether or not it is shown.
     */
    @FXML
    SwitchButton bssColoringToggle;

    @FXML
    private void initialize() {
        // Labels are set first. initRates then fills the combo items, which must happen before
        // updateView can set a value that appears in each list.
        localizeLabels();
        initRates();
        initMinDataRateInfoLabel();
        initStyling();
    }

    private void initStyling() {
        JavaFXStyle.styleComboBox(twoPointFourGHzRateComboBox);
        JavaFXStyle.styleComboBox(fiveGHzRateComboBox);
        JavaFXStyle.styleComboBox(sixGHzRateComboBox);

        // Each numeric field gets the shared text field style and a fixed preferred width of 50.
        JavaFXStyle.styleTextField(numberSSIDsTwoPointFourGHzTextField);
        numberSSIDsTwoPointFourGHzTextField.setPrefWidth(50.0);
        JavaFXStyle.styleTextField(numberSSIDsFiveGHzTextField);
        numberSSIDsFiveGHzTextField.setPrefWidth(50.0);
        JavaFXStyle.styleTextField(numberSSIDsSixGHzTextField);
        numberSSIDsSixGHzTextField.setPrefWidth(50.0);
        JavaFXStyle.styleTextField(maxAssociatedClientsTextField);
        maxAssociatedClientsTextField.setPrefWidth(50.0);
    }

    /**
     * Replaces column 0 with min, preferred and max all equal to the given width, so the label
     * column cannot grow or shrink. The constraints list must already hold an entry at index 0, or
     * List.set throws IndexOutOfBoundsException.
     */
    public void updateFirstColumnWidth(double firstColumnWidth) {
        settingsGridPane.getColumnConstraints()
            .set(0, new ColumnConstraints(firstColumnWidth, firstColumnWidth, firstColumnWidth));
    }

    public void setGridVerticalGap(double verticalGap) {
        settingsGridPane.setVgap(verticalGap);
    }

    /**
     * The label shows only a 22 px info icon, so its text is cleared. The tooltip joins two
     * localized messages with an HTML line break and is capped at the shared 300 width.
     */
    private void initMinDataRateInfoLabel() {
        minDataRateInfoLabel.setText("");
        minDataRateInfoLabel.setGraphic(ThemeIcon.MISC_INFO.getImageView(22.0));
        minDataRateInfoLabel.setTooltip(
            ToolTipUtil.createHtmlTooltipJfx(
                Messages.getString("NetworkConfiguration.MinDataRateTooltip1") +
                    "<br>" +
                    Messages.getString("NetworkConfiguration.MinDataRateTooltip2"),
                ToolTipUtil.TOOLTIP_WIDTH_300
            )
        );
    }

    /**
     * Each field gets its own formatter instance from createTextFieldFilter, because a
     * TextFormatter can be attached to only one control. The focus listeners then normalize
     * whatever digits remain when the user leaves a field.
     */
    public void initNumericalTextFields(CapacitySettingsManager settingsManager) {
        numberSSIDsTwoPointFourGHzTextField.setTextFormatter(new TextFormatter<>(createTextFieldFilter()));
        numberSSIDsFiveGHzTextField.setTextFormatter(new TextFormatter<>(createTextFieldFilter()));
        numberSSIDsSixGHzTextField.setTextFormatter(new TextFormatter<>(createTextFieldFilter()));
        maxAssociatedClientsTextField.setTextFormatter(new TextFormatter<>(createTextFieldFilter()));

        initTextFieldVerification(numberSSIDsTwoPointFourGHzTextField, FIELD_NUMBER_OF_SSIDS_2_4_GHZ, settingsManager);
        initTextFieldVerification(numberSSIDsFiveGHzTextField, FIELD_NUMBER_OF_SSIDS_5_GHZ, settingsManager);
        initTextFieldVerification(numberSSIDsSixGHzTextField, FIELD_NUMBER_OF_SSIDS_6_GHZ, settingsManager);
        initTextFieldVerification(
            maxAssociatedClientsTextField,
            FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER,
            settingsManager
        );
    }

    private void initTextFieldVerification(
        TextField textField,
        String defaultFieldValueKey,
        CapacitySettingsManager settingsManager
    ) {
        // A false newValue means focus was lost. The default is fetched again from the manager on
        // each focus loss, so it follows the manager's current defaults. The text, including an
        // empty one left by deletions, is replaced by the int that NetworkCapacityUIUtil returns
        // for it.
        textField.focusedProperty().addListener(
            ( observable, oldValue, newValue ) -> {
                if (!newValue) {
                    int defaultValue = fetchDefaultFieldValue(defaultFieldValueKey, settingsManager);
                    textField.setText(
                        Integer.toString(
                            new NetworkCapacityUIUtil(defaultValue).readValidNumericalValue(
                                textField.getText()
                            )
                        )
                    );
                }
            }
        );
    }

    /**
     * Both the 2.4 GHz SSID default and the max clients default come from a freshly created TWO
     * band settings object. Every other key, the 5 and 6 GHz SSID keys included, takes the SSID
     * count of a freshly created FIVE band object.
     */
    private int fetchDefaultFieldValue(
        String defaultFieldValueKey,
        CapacitySettingsManager settingsManager
    ) {
        if (defaultFieldValueKey.equals(FIELD_NUMBER_OF_SSIDS_2_4_GHZ)) {
            return settingsManager.createSettings(FrequencyBand.TWO).getNumberOfSSIDs();
        } else if (defaultFieldValueKey.equals(FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER)) {
            return settingsManager.createSettings(FrequencyBand.TWO).getMaxAssociatedClientsAmount();
        } else {
            return settingsManager.createSettings(FrequencyBand.FIVE).getNumberOfSSIDs();
        }
    }

    /**
     * Each combo box gets the configurable rate list that the singleton factory builds for its
     * band, so the three lists can differ.
     */
    private void initRates() {
        initRateComboBoxOptions(
            twoPointFourGHzRateComboBox,
            PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(FrequencyBand.TWO)
        );
        initRateComboBoxOptions(
            fiveGHzRateComboBox,
            PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(FrequencyBand.FIVE)
        );
        initRateComboBoxOptions(
            sixGHzRateComboBox,
            PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(FrequencyBand.SIX)
        );
    }

    private void initRateComboBoxOptions(
        ComboBox<IEEE80211NonHTRate> comboBox,
        List<IEEE80211NonHTRate> options
    ) {
        // Items are cleared first so a second call replaces the options instead of appending
        // duplicates.
        comboBox.getItems().clear();
        options.forEach(option -> comboBox.getItems().add(option));

        comboBox.setConverter(new StringConverter<>() {

            @Override
            public String toString(IEEE80211NonHTRate object) {
                if (object != null) {
                    // For example, a rate whose bit rate is 6 is shown as "6 Mbps". An empty
                    // selection is shown as an empty string.
                    return object.getBitRateMbps() + " Mbps";
                } else {
                    return "";
                }
            }

            @Override
            public IEEE80211NonHTRate fromString(String string) {
                return null;
            }

        });
    }

    /**
     * The filter sees each edit before it is applied. Only the inserted text is checked, and it
     * must be all digits. Deletions insert an empty string, which matches the star pattern, so
     * they pass. Returning null drops the whole change: pasting "1a" leaves the field unchanged,
     * while "12" goes through. The value's range is not limited here.
     */
    private UnaryOperator<TextFormatter.Change> createTextFieldFilter() {
        return change -> {
            String text = change.getText();

            if (text.matches("[0-9]*")) {
                return change;
            }
            return null;
        };
    }

    private void localizeLabels() {
        minimumDataRateLabel.setText(Messages.getString("NetworkConfiguration.MinimumDataRate"));
        // Each band's "per radio" label and the one next to max associated clients use the same
        // localized string.
        perRadio2Point4GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        perRadio5GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        perRadio6GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        perRadio2Point4GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        perRadio5GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        rtsCtsLabel.setText(Messages.getString("NetworkConfiguration.RTSCTSTitle"));
        maxAssociatedClientsLabel.setText(Messages.getString("NetworkConfiguration.MaxAssociatedClients"));
        perRadioMaxAssociatedClientsLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        // This label text is a literal, not taken from Messages.
        bssColoringLabel.setText("BSS coloring (BETA)");
    }

    /**
     * Builds three new settings objects and fills them from the processor's values. The manager is
     * only asked for defaults, and the result goes to updateNetworkCapacitySettings to be applied.
     * All three bands are put in the map before the shared RTS/CTS and BSS coloring writes,
     * because those look up every band in FrequencyBand.KNOWN_VALUES and call a setter on each
     * entry.
     */
    public Map<FrequencyBand, NetworkCapacitySettingsFX> saveSettings(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        CapacitySettingsManager settingsManager
    ) {
        Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX = new HashMap<>(3);
        NetworkCapacitySettingsFX settings2p4 = new NetworkCapacitySettingsFX();
        NetworkCapacitySettingsFX settings5 = new NetworkCapacitySettingsFX();
        NetworkCapacitySettingsFX settings6 = new NetworkCapacitySettingsFX();

        networkCapacitySettingsFX.put(FrequencyBand.TWO, settings2p4);
        networkCapacitySettingsFX.put(FrequencyBand.FIVE, settings5);
        networkCapacitySettingsFX.put(FrequencyBand.SIX, settings6);
        // SSID text that does not parse as a number is replaced by the default for that band, from
        // the manager's freshly created settings.
        writeNumberOfSSIDs(FrequencyBand.TWO, fieldsProcessor, settingsManager, settings2p4);
        writeNumberOfSSIDs(FrequencyBand.FIVE, fieldsProcessor, settingsManager, settings5);
        writeNumberOfSSIDs(FrequencyBand.SIX, fieldsProcessor, settingsManager, settings6);
        writeRTSCTSEnabled(fieldsProcessor, networkCapacitySettingsFX);
        writeRates(FrequencyBand.TWO, fieldsProcessor, settings2p4);
        writeRates(FrequencyBand.FIVE, fieldsProcessor, settings5);
        writeRates(FrequencyBand.SIX, fieldsProcessor, settings6);
        // Max associated clients is one field shared by the bands. It is written to the 2.4, 5 and
        // 6 GHz entries.
        writeMaxAssociatedClientsNumber(fieldsProcessor, settingsManager, networkCapacitySettingsFX);
        writeBSSColoringEnabled(fieldsProcessor, networkCapacitySettingsFX);

        return networkCapacitySettingsFX;
    }

    /**
     * Copies the map into the processor. The map must hold entries for TWO, FIVE and SIX. The
     * three values with one control each (RTS/CTS, max clients, BSS coloring) are taken only from
     * the 2.4 GHz entry, so values that differ in the other entries are not shown. With the UI
     * processor this changes live controls, so the public overloads hand it to Platform.runLater.
     */
    public void updateView(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX
    ) {
        NetworkCapacitySettingsFX settings2p4 = networkCapacitySettingsFX.get(FrequencyBand.TWO);
        NetworkCapacitySettingsFX settings5 = networkCapacitySettingsFX.get(FrequencyBand.FIVE);
        NetworkCapacitySettingsFX settings6 = networkCapacitySettingsFX.get(FrequencyBand.SIX);

        readNumberOfSSIDs(FrequencyBand.TWO, fieldsProcessor, settings2p4);
        readNumberOfSSIDs(FrequencyBand.FIVE, fieldsProcessor, settings5);
        readNumberOfSSIDs(FrequencyBand.SIX, fieldsProcessor, settings6);
        readRTSCTSEnabled(fieldsProcessor, settings2p4);
        readRates(FrequencyBand.TWO, fieldsProcessor, settings2p4);
        readRates(FrequencyBand.FIVE, fieldsProcessor, settings5);
        readRates(FrequencyBand.SIX, fieldsProcessor, settings6);
        readMaxAssociatedClientsNumber(fieldsProcessor, settings2p4);
        readBSSColoringEnabled(fieldsProcessor, settings2p4);
    }

    /**
     * In this class, "read" means copying from a settings object into the processor, which for the
     * UI processor sets the control. "write" goes the other way.
     */
    private void readMaxAssociatedClientsNumber(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        NetworkCapacitySettingsFX settings
    ) {
        fieldsProcessor.setMaxAssociatedClientsAmount(settings.getMaxAssociatedClientsAmount());
    }

    /**
     * Binds the processor to this controller's own controls.
     */
    public Map<FrequencyBand, NetworkCapacitySettingsFX> saveSettings(CapacitySettingsManager settingsManager) {
        return saveSettings(new NetworkCapacitySettingFieldsProcessorUI(), settingsManager);
    }

    public void updateView(CapacitySettingsManager settingsManager) {
        // The stored settings are fetched inside the task passed to runInAwtThread. The controls
        // are then set in a task queued with Platform.runLater, so they never change within this
        // call itself.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX =
                fetchNetworkCapacitySettingsFX(settingsManager);

            Platform.runLater(() -> updateView(new NetworkCapacitySettingFieldsProcessorUI(), networkCapacitySettingsFX));
        });
    }

    /**
     * Same two-thread path as updateView, but each band uses createSettings instead of
     * getSettings. Only the controls change: the manager's stored settings are untouched until the
     * user saves.
     */
    public void displayDefaultValues(CapacitySettingsManager settingsManager) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX = new HashMap<>(3);
            networkCapacitySettingsFX.put(
                FrequencyBand.TWO,
                fetchDefaultSettingsFX(FrequencyBand.TWO, settingsManager)
            );
            networkCapacitySettingsFX.put(
                FrequencyBand.FIVE,
                fetchDefaultSettingsFX(FrequencyBand.FIVE, settingsManager)
            );
            networkCapacitySettingsFX.put(
                FrequencyBand.SIX,
                fetchDefaultSettingsFX(FrequencyBand.SIX, settingsManager)
            );

            Platform.runLater(() -> updateView(new NetworkCapacitySettingFieldsProcessorUI(), networkCapacitySettingsFX));
        });
    }

    private NetworkCapacitySettingsFX fetchDefaultSettingsFX(FrequencyBand band, CapacitySettingsManager settingsManager) {
        NetworkCapacitySettingsFX settings = new NetworkCapacitySettingsFX();

        // Fills a new settings object from the manager's fresh defaults for the band, by the same
        // field mapping as the stored path.
        setFieldsNetworkCapacitySettingsFX(settings, settingsManager.createSettings(band));

        return settings;
    }

    private void readNumberOfSSIDs(
        FrequencyBand band,
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        NetworkCapacitySettingsFX settings
    ) {
        fieldsProcessor.setNumberOfSSIDs(settings.getNumberOfSSIDs(), band);
    }

    private void writeNumberOfSSIDs(
        FrequencyBand band,
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        CapacitySettingsManager settingsManager,
        NetworkCapacitySettingsFX settings
    ) {
        // The SSID default key is chosen by band, and any band other than TWO or FIVE takes the 6
        // GHz key.
        int defaultValue;

        if (band.equals(FrequencyBand.TWO)) {
            defaultValue = fetchDefaultFieldValue(FIELD_NUMBER_OF_SSIDS_2_4_GHZ, settingsManager);
        } else if (band.equals(FrequencyBand.FIVE)) {
            defaultValue = fetchDefaultFieldValue(FIELD_NUMBER_OF_SSIDS_5_GHZ, settingsManager);
        } else {
            defaultValue = fetchDefaultFieldValue(FIELD_NUMBER_OF_SSIDS_6_GHZ, settingsManager);
        }

        settings.setNumberOfSSIDs(
            new NetworkCapacityUIUtil(defaultValue).readValidNumericalValue(fieldsProcessor.getNumberOfSSIDs(band))
        );
    }

    /**
     * The one text field is parsed once, and the same int is stored in all three entries, each
     * named directly. The map must already hold TWO, FIVE and SIX.
     */
    private void writeMaxAssociatedClientsNumber(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        CapacitySettingsManager settingsManager,
        Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX
    ) {
        int defaultValue = fetchDefaultFieldValue(FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER, settingsManager);
        int maxAssociatedClientsNumber =
            new NetworkCapacityUIUtil(defaultValue).readValidNumericalValue(fieldsProcessor.getMaxAssociatedClientsAmount());
        networkCapacitySettingsFX.get(FrequencyBand.TWO).setMaxAssociatedClientsAmount(maxAssociatedClientsNumber);
        networkCapacitySettingsFX.get(FrequencyBand.FIVE).setMaxAssociatedClientsAmount(maxAssociatedClientsNumber);
        networkCapacitySettingsFX.get(FrequencyBand.SIX).setMaxAssociatedClientsAmount(maxAssociatedClientsNumber);
    }

    private void readRTSCTSEnabled(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        NetworkCapacitySettingsFX settings
    ) {
        fieldsProcessor.setRTSCTSEnabled(settings.isRtsctsEnabled());
    }

    /**
     * One switch value is copied into the entry of every band in FrequencyBand.KNOWN_VALUES.
     */
    private void writeRTSCTSEnabled(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX
    ) {
        boolean rtsctsEnabled = fieldsProcessor.getRTSCTSEnabled();
        FrequencyBand.KNOWN_VALUES.forEach(
            band -> networkCapacitySettingsFX.get(band).setRtsctsEnabled(rtsctsEnabled)
        );
    }


    /**
     * Same pattern as writeRTSCTSEnabled: one toggle value for every known band.
     */
    private void writeBSSColoringEnabled(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX
    ) {
        boolean bssColoringEnabled = fieldsProcessor.getBSSColoringEnabled();
        FrequencyBand.KNOWN_VALUES.forEach(
            band -> networkCapacitySettingsFX.get(band).setBSSColoringEnabled(bssColoringEnabled)
        );
    }

    private void readBSSColoringEnabled(
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        NetworkCapacitySettingsFX settings
    ) {
        fieldsProcessor.setBSSColoringEnabled(settings.isBSSColoringEnabled());
    }


    private void readRates(
        FrequencyBand band,
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        NetworkCapacitySettingsFX settings
    ) {
        fieldsProcessor.setRate(settings.getRate(), band);
    }

    /**
     * The combo box value is stored as is, with no default substitution, unlike the SSID and
     * client counts.
     */
    private void writeRates(
        FrequencyBand band,
        NetworkCapacitySettingFieldsProcessor fieldsProcessor,
        NetworkCapacitySettingsFX settings
    ) {
        settings.setRate(fieldsProcessor.getRate(band));
    }

    /**
     * Unlike displayDefaultValues, this reads each band's stored settings through getSettings,
     * with one entry per band in FrequencyBand.KNOWN_VALUES.
     */
    public Map<FrequencyBand, NetworkCapacitySettingsFX> fetchNetworkCapacitySettingsFX(
        CapacitySettingsManager settingsManager
    ) {
        HashMap<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX = new HashMap<>(2);

        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            NetworkCapacitySettingsFX settings = new NetworkCapacitySettingsFX();
            setFieldsNetworkCapacitySettingsFX(settings, settingsManager.getSettings(band));

            networkCapacitySettingsFX.put(band, settings);
        });

        return networkCapacitySettingsFX;
    }

    private void setFieldsNetworkCapacitySettingsFX(
        NetworkCapacitySettingsFX settingsFX,
        NetworkCapacitySettings settings
    ) {
        settingsFX.setNumberOfSSIDs(settings.getNumberOfSSIDs());
        settingsFX.setRtsctsEnabled(settings.isRTSCTSEnabled());
        // The rate kept is the lowest rate currently selected in the stored settings, cast to the
        // non-HT type the combo boxes hold. That is the value the combo box shows as the minimum
        // data rate.
        settingsFX.setRate((IEEE80211NonHTRate) settings.findMinimumSelectedRate().get());
        settingsFX.setMaxAssociatedClientsAmount(settings.getMaxAssociatedClientsAmount());
        settingsFX.setBSSColoringEnabled(settings.isBSSColoringEnabled());
    }

    public void updateNetworkCapacitySettings(
        CapacitySettingsManager settingsManager,
        Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX
    ) {
        // Lambdas can only capture effectively final locals, so a mutable holder carries the flag
        // out of the per-band calls.
        UpdateStatus status = new UpdateStatus();

        FrequencyBand.KNOWN_VALUES.forEach(band ->
            updateNetworkCapacitySettings(settingsManager, band, status, networkCapacitySettingsFX.get(band))
        );

        // notifyUpdated runs at most once per call, and only if some field in some band differed.
        // Saving unchanged values sends no notification.
        if (status.updated) {
            settingsManager.notifyUpdated();
        }
    }

    private void updateNetworkCapacitySettings(
        CapacitySettingsManager settingsManager,
        FrequencyBand band,
        UpdateStatus status,
        NetworkCapacitySettingsFX settingsFX
    ) {
        // Each field is compared with the stored one and written only when it differs. Any write
        // sets the shared flag.
        NetworkCapacitySettings capacitySettings = settingsManager.getSettings(band);

        if (capacitySettings.getNumberOfSSIDs() != settingsFX.getNumberOfSSIDs()) {
            capacitySettings.setNumberOfSSIDs(settingsFX.getNumberOfSSIDs());
            status.updated = true;
        }

        if (capacitySettings.isRTSCTSEnabled() != settingsFX.isRtsctsEnabled()) {
            capacitySettings.setRTSCTS(settingsFX.isRtsctsEnabled());
            status.updated = true;
        }

        // Every configurable rate of the band gets a new state from the one selected minimum. For
        // example, with 12 Mbps selected, 6 Mbps becomes disabled while 12 and 24 Mbps become
        // mandatory. Each rate is compared with its stored state and written only when it changed.
        PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(band).forEach(rate -> {
            IEEE80211RateState newRateState = calculateRateState(rate, settingsFX.getRate());

            if (!capacitySettings.getRateState(rate).equals(newRateState)) {
                capacitySettings.setRateState(rate, newRateState);
                status.updated = true;
            }
        });

        if (capacitySettings.getMaxAssociatedClientsAmount() != settingsFX.getMaxAssociatedClientsAmount()) {
            capacitySettings.setMaxAssociatedClientsAmount(settingsFX.getMaxAssociatedClientsAmount());
            status.updated = true;
        }

        if (capacitySettings.isBSSColoringEnabled() != settingsFX.isBSSColoringEnabled()) {
            capacitySettings.setBSSColoringEnabled(settingsFX.isBSSColoringEnabled());
            status.updated = true;
        }
    }

    // Rates below the selected minimum rate are disabled, the rest are mandatory.
    private IEEE80211RateState calculateRateState(
        IEEE80211NonHTRate rate,
        IEEE80211NonHTRate selectedRate
    ) {
        // The comparison is strict, so the selected rate itself stays mandatory. With 11 selected,
        // 11 is mandatory and 5.5 is disabled.
        if (rate.getBitRateMbps() < selectedRate.getBitRateMbps()) {
            return IEEE80211RateState.DISABLED;
        }

        return IEEE80211RateState.MANDATORY;
    }

    /**
     * Only visibility depends on the user's beta setting. The toggle's value still takes part in
     * save and update when hidden.
     */
    public void initBSSColoringComponents(UserSettings userSettings) {
        boolean enableBetaFeatures = userSettings.isEnableBetaFeatures();
        bssColoringToggle.setVisible(enableBetaFeatures);
        bssColoringLabel.setVisible(enableBetaFeatures);
    }

    /**
     * Reads and writes the settings directly from and to the controller's fields.
     */
    class NetworkCapacitySettingFieldsProcessorUI implements NetworkCapacitySettingFieldsProcessor {

        /**
         * A band other than the three known ones is ignored here. The getters below instead fall
         * through to the 6 GHz control for any band other than TWO or FIVE.
         */
        @Override
        public void setNumberOfSSIDs(int numberOfSSIDs, FrequencyBand band) {
            if (band.equals(FrequencyBand.TWO)) {
                // Concatenating with an empty string turns the int into its decimal text, which
                // passes the digit filter.
                numberSSIDsTwoPointFourGHzTextField.setText(numberOfSSIDs + "");
            } else if (band.equals(FrequencyBand.FIVE)) {
                numberSSIDsFiveGHzTextField.setText(numberOfSSIDs + "");
            } else if (band.equals(FrequencyBand.SIX)) {
                numberSSIDsSixGHzTextField.setText(numberOfSSIDs + "");
            }
        }

        @Override
        public void setRTSCTSEnabled(boolean rtsctsEnabled) {
            rtsCtsEnabledCheckBox.setSelected(rtsctsEnabled);
        }

        @Override
        public void setRate(IEEE80211NonHTRate rate, FrequencyBand band) {
            if (band.equals(FrequencyBand.TWO)) {
                twoPointFourGHzRateComboBox.setValue(rate);
            } else if (band.equals(FrequencyBand.FIVE)) {
                fiveGHzRateComboBox.setValue(rate);
            } else if (band.equals(FrequencyBand.SIX)) {
                sixGHzRateComboBox.setValue(rate);
            }
        }

        /**
         * Returns the raw text, possibly empty. writeNumberOfSSIDs turns it into an int with a
         * default.
         */
        @Override
        public String getNumberOfSSIDs(FrequencyBand band) {
            if (band.equals(FrequencyBand.TWO)) {
                return numberSSIDsTwoPointFourGHzTextField.getText();
            } else if (band.equals(FrequencyBand.FIVE)) {
                return numberSSIDsFiveGHzTextField.getText();
            } else {
                return numberSSIDsSixGHzTextField.getText();
            }
        }

        @Override
        public boolean getRTSCTSEnabled() {
            return rtsCtsEnabledCheckBox.isSelected();
        }

        /**
         * Returns the combo box value as is, null if nothing is selected.
         */
        @Override
        public IEEE80211NonHTRate getRate(FrequencyBand band) {
            if (band.equals(FrequencyBand.TWO)) {
                return twoPointFourGHzRateComboBox.getValue();
            } else if (band.equals(FrequencyBand.FIVE)) {
                return fiveGHzRateComboBox.getValue();
            } else {
                return sixGHzRateComboBox.getValue();
            }
        }

        @Override
        public void setMaxAssociatedClientsAmount(int maxAssociatedClients) {
            maxAssociatedClientsTextField.setText(maxAssociatedClients + "");
        }

        /**
         * Raw text for writeMaxAssociatedClientsNumber to validate against the default.
         */
        @Override
        public String getMaxAssociatedClientsAmount() {
            return maxAssociatedClientsTextField.getText();
        }

        @Override
        public boolean getBSSColoringEnabled() {
            return bssColoringToggle.isSelected();
        }

        @Override
        public void setBSSColoringEnabled(boolean isBSSColoringEnabled) {
            bssColoringToggle.setSelected(isBSSColoringEnabled);
        }
    }

    /**
     * This mutable status class is only used to inform whether
     * the network capacity settings were updated, it is never
     * stored anywhere or exposed to other classes.
     */
    static class UpdateStatus {

        /**
         * Starts false and is only ever set to true, by any field of any band that changed during
         * one updateNetworkCapacitySettings call.
         */
        public boolean updated = false;
    }
}
