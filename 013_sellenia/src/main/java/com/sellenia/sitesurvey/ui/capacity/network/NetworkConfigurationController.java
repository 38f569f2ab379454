/*
 * JavaFX controller for a form that edits per-band network capacity settings: SSID counts, maximum
 * associated clients, a minimum data rate per band, RTS/CTS and band steering. Settings travel as
 * a map from FrequencyBand to NetworkCapacitySettingsFX. The fetch methods build that map from the
 * configurator, updateView pushes it into the widgets through a
 * NetworkCapacitySettingFieldsProcessor, saveSettings reads the widgets back into a new map, and
 * updateNetworkCapacitySettings copies changed values into the configurator's settings. The two
 * band-steering sliders share the sliderUnderUpdate flag so that each one keeps the other at its
 * complement to 100. initNumericalTextFields must be called with a configurator, separately from
 * initialize, before the numeric fields are filtered and checked.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import static com.sellenia.wifi.FrequencyBand.TWO;

import com.sellenia.accesspoint.BandSteeringConverter;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.rate.IEEE80211RateState;
import com.sellenia.wifi.rate.PredefinedRateSetupFactory;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

public class NetworkConfigurationController {

    /**
     * These keys choose a branch in fetchDefaultFieldValue; any string other than the 2.4 GHz SSID
     * key or the max-clients key falls through to the 5 GHz SSID default.
     */
    private static final String FIELD_NUMBER_OF_SSIDS_2_4_GHZ = "number_of_ssids_2_4_ghz";
    private static final String FIELD_NUMBER_OF_SSIDS_5_GHZ = "number_of_ssids_5_ghz";
    private static final String FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER = "max_associated_clients_number";

    private static final String INFO_LABEL_ICON_NAME = "more_info_icon_22x22.png";

    private static final int PADDING = 20;

    @FXML
    TextField numberSSIDsTwoPointFourGHzTextField;

    @FXML
    TextField numberSSIDsFiveGHzTextField;

    @FXML
    ComboBox<IEEE80211NonHTRate> twoPointFourGHzRateComboBox;

    @FXML
    ComboBox<IEEE80211NonHTRate> fiveGHzRateComboBox;

    @FXML
    CheckBox rtsCtsEnabledCheckBox;

    @FXML
    Slider bandSteering2Point4GHzSlider;

    @FXML
    Slider bandSteering5GHzSlider;

    @FXML
    private Label bandSteering2Point4GHzLabel;

    @FXML
    private Label bandSteering5GHzLabel;

    @FXML
    private Label minimumDataRateLabel;

    @FXML
    private Label bandSteeringNameLabel;

    @FXML
    private Label numberOfSSIDs2Point4GHzPart1Label;

    @FXML
    private Label numberOfSSIDs2Point4GHzPart2Label;

    @FXML
    private Label numberOfSSIDs5GHzPart1Label;

    @FXML
    private Label numberOfSSIDs5GHzPart2Label;

    @FXML
    private Label rtsCtsLabel;

    @FXML
    private Label perRadio2Point4GHzLabel;

    @FXML
    private Label perRadio5GHzLabel;

    @FXML
    CheckBox bandSteeringEnabledCheckBox;

    /**
     * Set while one slider's listener is pushing the complementary value into the other slider, so
     * the other slider's listener updates only its label and does not push a value back.
     */
    boolean sliderUnderUpdate;

    @FXML
    private Pane bandSteeringPane;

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
    private void initialize() {
        localizeLabels();

        initRates();

        initBandSteering();

        initMinDataRateInfoLabel();
    }

    /**
     * Min, preferred and max width are all set to the same value, so the first column has a fixed
     * width. set(0, ...) replaces an existing constraint, so the grid must already have at least
     * one column constraint or the call throws IndexOutOfBoundsException.
     */
    public void updateFirstColumnWidth(double firstColumnWidth) {
        this.settingsGridPane.getColumnConstraints().set(0,
                new ColumnConstraints(firstColumnWidth, firstColumnWidth, firstColumnWidth));
    }

    public void setGridVerticalGap(double gap) {
        this.settingsGridPane.setVgap(gap);
    }

    private void initMinDataRateInfoLabel() {
        // The text is cleared so that the label shows only the info icon; the explanation is in
        // the tooltip.
        minDataRateInfoLabel.setText("");

        Image icon = new Image(IconManager.getIconURL(INFO_LABEL_ICON_NAME).toString());
        minDataRateInfoLabel.setGraphic(new ImageView(icon));

        // The two localized tooltip lines are joined with an HTML line break into one tooltip of
        // fixed width.
        Tooltip tooltip =
                ToolTipUtil.createHtmlTooltipJfx(Messages.getString("NetworkConfiguration.MinDataRateTooltip1") + "<br>"
                        + Messages.getString("NetworkConfiguration.MinDataRateTooltip2"), ToolTipUtil.TOOLTIP_WIDTH_300);
        minDataRateInfoLabel.setTooltip(tooltip);
    }

    /**
     * Only direct children of the pane are touched, and check boxes are skipped so that the
     * enabling check box stays clickable while the rest of the band-steering controls are
     * disabled.
     */
    void handleBandSteeringEnabling(boolean checked) {
        boolean disabled = !checked;
        bandSteeringPane.getChildren().stream().filter(node -> !(node instanceof CheckBox))
                .forEach(node -> node.setDisable(disabled));
    }

    /**
     * Each field gets its own TextFormatter built from a fresh filter. The filter allows only
     * digit input while typing, and the focus listeners replace the text with a valid number when
     * the field loses focus.
     */
    public void initNumericalTextFields(NetworkCapacityConfigurator settingsConfigurator) {
        numberSSIDsTwoPointFourGHzTextField.setTextFormatter(new TextFormatter(createTextFieldFilter()));
        numberSSIDsFiveGHzTextField.setTextFormatter(new TextFormatter(createTextFieldFilter()));
        maxAssociatedClientsTextField.setTextFormatter(new TextFormatter(createTextFieldFilter()));

        initTextFieldVerification(numberSSIDsTwoPointFourGHzTextField, FIELD_NUMBER_OF_SSIDS_2_4_GHZ,
                settingsConfigurator);
        initTextFieldVerification(numberSSIDsFiveGHzTextField, FIELD_NUMBER_OF_SSIDS_5_GHZ, settingsConfigurator);
        initTextFieldVerification(maxAssociatedClientsTextField, FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER,
                settingsConfigurator);
    }

    private void initTextFieldVerification(TextField textField, String fieldType,
                                           NetworkCapacityConfigurator settingsConfigurator) {
        // On focus loss, replace invalid input with a valid value
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // newValue is false when the field has just lost focus. The default is looked up again
            // on every focus loss, so it follows the configurator's current createSettings result.
            if (!newValue) {
                int defaultValue = fetchDefaultFieldValue(fieldType, settingsConfigurator);
                // NetworkCapacityUIUtil receives the band default and turns the raw text into the
                // int that replaces the field's contents.
                textField.setText(Integer.toString(
                        new NetworkCapacityUIUtil(defaultValue).readValidNumericalValue(textField.getText())));
            }
        });
    }

    /**
     * Defaults come from createSettings, not from getSettings. The max-clients default is read
     * from the 2.4 GHz settings only, because one field serves both bands.
     */
    private int fetchDefaultFieldValue(String fieldType, NetworkCapacityConfigurator settingsConfigurator) {
        if (fieldType.equals(FIELD_NUMBER_OF_SSIDS_2_4_GHZ)) {
            NetworkCapacitySettings settings2_4GHz = settingsConfigurator.createSettings(FrequencyBand.TWO);
            return settings2_4GHz.getNumberOfSSIDs();
        } else if (fieldType.equals(FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER)) {
            NetworkCapacitySettings settings2_4GHz = settingsConfigurator.createSettings(FrequencyBand.TWO);
            return settings2_4GHz.getMaxAssociatedClientsAmount();
        } else {
            NetworkCapacitySettings settings5GHz = settingsConfigurator.createSettings(FrequencyBand.FIVE);
            return settings5GHz.getNumberOfSSIDs();
        }
    }

    /**
     * Each band's combo box is filled with the configurable rates that PredefinedRateSetupFactory
     * lists for that band.
     */
    private void initRates() {
        List<IEEE80211NonHTRate> rates2_4GHz =
                PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(FrequencyBand.TWO);
        initRateComboBoxOptions(twoPointFourGHzRateComboBox, rates2_4GHz);

        List<IEEE80211NonHTRate> rates5GHz =
                PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(FrequencyBand.FIVE);
        initRateComboBoxOptions(fiveGHzRateComboBox, rates5GHz);
    }

    private void initRateComboBoxOptions(ComboBox<IEEE80211NonHTRate> comboBox, List<IEEE80211NonHTRate> options) {
        // The items are cleared first, so calling this again replaces the options instead of
        // adding duplicates.
        comboBox.getItems().clear();
        options.forEach(o -> comboBox.getItems().add(o));
        // Rates are shown as their bit rate followed by " Mbps", and null is shown as empty text.
        // fromString returns null for any text, so typed text never produces a rate.
        comboBox.setConverter(new StringConverter<IEEE80211NonHTRate>() {
            @Override
            public String toString(IEEE80211NonHTRate rate) {
                return rate != null ? rate.getBitRateMbps() + " Mbps" : "";
            }

            @Override
            public IEEE80211NonHTRate fromString(String string) {
                return null;
            }
        });
    }

    /**
     * Each slider is wired to move the other slider and its own label. The check box's action
     * handler enables or disables the rest of the band-steering pane on user clicks.
     */
    private void initBandSteering() {
        initBandSteering(bandSteering2Point4GHzSlider, bandSteering5GHzSlider, bandSteering2Point4GHzLabel);
        initBandSteering(bandSteering5GHzSlider, bandSteering2Point4GHzSlider, bandSteering5GHzLabel);

        bandSteeringEnabledCheckBox
                .setOnAction(actionEvent -> handleBandSteeringEnabling(bandSteeringEnabledCheckBox.isSelected()));
    }

    /**
     * slider is the one whose listener is installed, dependentSlider receives the value 100 -
     * value, and label shows the slider's own percentage.
     */
    private void initBandSteering(Slider slider, final Slider dependentSlider, final Label label) {
        // Moves the percentage label with the thumb and keeps both sliders summing to 100
        slider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                try {
                    // The value is truncated to int, so the label and the complementary value both
                    // use whole percentages.
                    final int value = newValue.intValue();
                    label.setText(MessageFormat.format("{0}%", value));
                    int offset;
                    // Single-digit values get a slightly larger offset. Each percent moves the
                    // label 2.9 px, so 5% gives 47 + 14.5 = 61.5 and 60% gives 44 + 174 = 218.
                    if (value < 10) {
                        offset = 47;
                    } else {
                        offset = 44;
                    }

                    label.setLayoutX(offset + 2.9 * value);

                    // Example: the 2.4 GHz slider moves to 30, the flag is clear, so it is set and
                    // the 5 GHz slider is set to 70. The 5 GHz listener then runs inside that
                    // call, updates its label to 70%, sees the flag and does not set the 2.4 GHz
                    // slider back.
                    if (!sliderUnderUpdate) {
                        sliderUnderUpdate = true;
                        dependentSlider.setValue(100 - value);
                    }
                } finally {
                    // The flag is cleared in finally, so an exception while updating the label
                    // cannot leave the sliders permanently unlinked. The nested listener also
                    // clears it, which is harmless because the outer call has already passed its
                    // check.
                    sliderUnderUpdate = false;
                }
            }
        });
    }

    /**
     * change.getText() is only the inserted text. A deletion inserts nothing and matches [0-9]*,
     * so it is accepted. Returning null rejects the whole edit, so pasting "12a" changes nothing.
     */
    private UnaryOperator<TextFormatter.Change> createTextFieldFilter() {
        return change -> {
            if (change.getText().matches("[0-9]*")) {
                return change;
            }
            return null;
        };
    }

    /**
     * The same "perRadio" message is used for all three per-radio labels, and the same first-part
     * message for both SSID rows.
     */
    private void localizeLabels() {
        minimumDataRateLabel.setText(Messages.getString("NetworkConfiguration.MinimumDataRate"));
        bandSteeringNameLabel.setText(Messages.getString("NetworkConfiguration.BandSteering"));
        numberOfSSIDs2Point4GHzPart1Label.setText(Messages.getString("NetworkConfiguration.NumberOfSSIDsPart1"));
        numberOfSSIDs2Point4GHzPart2Label.setText(Messages.getString("NetworkConfiguration.NumberOfSSIDs2.4GHzPart2"));
        numberOfSSIDs5GHzPart1Label.setText(Messages.getString("NetworkConfiguration.NumberOfSSIDsPart1"));
        numberOfSSIDs5GHzPart2Label.setText(Messages.getString("NetworkConfiguration.NumberOfSSIDs5GHzPart2"));
        perRadio2Point4GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        perRadio5GHzLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
        rtsCtsEnabledCheckBox.setText(Messages.getString("NetworkConfiguration.RTSCTSEnabled"));
        bandSteeringEnabledCheckBox.setText(Messages.getString("NetworkConfiguration.BandSteeringEnabled"));
        rtsCtsLabel.setText(Messages.getString("NetworkConfiguration.RTSCTSTitle"));
        maxAssociatedClientsLabel.setText(Messages.getString("NetworkConfiguration.MaxAssociatedClients"));
        perRadioMaxAssociatedClientsLabel.setText(Messages.getString("NetworkConfiguration.perRadio"));
    }

    /**
     * Builds a new two-entry map from the current widget values as read by processor. Both entries
     * are put into the map first because the RTS/CTS, band-steering and max-clients writers look
     * them up by band. SSID counts and max clients go through NetworkCapacityUIUtil with
     * configurator defaults. RTS/CTS and max clients are the same for both bands, and the 5 GHz
     * band steering is derived from the 2.4 GHz one.
     */
    public Map<FrequencyBand, NetworkCapacitySettingsFX> saveSettings(
            NetworkCapacitySettingFieldsProcessor processor, NetworkCapacityConfigurator settingsConfigurator) {
        Map<FrequencyBand, NetworkCapacitySettingsFX> map = new HashMap<>(2);
        NetworkCapacitySettingsFX settings2Point4GHz = new NetworkCapacitySettingsFX();
        NetworkCapacitySettingsFX settings5GHz = new NetworkCapacitySettingsFX();
        map.put(FrequencyBand.TWO, settings2Point4GHz);
        map.put(FrequencyBand.FIVE, settings5GHz);

        writeNumberOfSSIDs(TWO, processor, settingsConfigurator, settings2Point4GHz);
        writeNumberOfSSIDs(FrequencyBand.FIVE, processor, settingsConfigurator, settings5GHz);
        writeRTSCTSEnabled(processor, map);
        writeRates(TWO, processor, settings2Point4GHz);
        writeRates(FrequencyBand.FIVE, processor, settings5GHz);
        writeBandSteering(processor, map);
        writeMaxAssociatedClientsNumber(processor, settingsConfigurator, map);
        return map;
    }

    /**
     * Pushes a settings map into the view through processor. RTS/CTS and max clients are read only
     * from the 2.4 GHz entry. With the UI processor this must run on the JavaFX application thread
     * because it changes widgets.
     */
    public void updateView(NetworkCapacitySettingFieldsProcessor processor,
                           Map<FrequencyBand, NetworkCapacitySettingsFX> map) {
        NetworkCapacitySettingsFX settings2Point4GHz = map.get(TWO);
        NetworkCapacitySettingsFX settings5GHz = map.get(FrequencyBand.FIVE);

        readNumberOfSSIDs(TWO, processor, settings2Point4GHz);
        readNumberOfSSIDs(FrequencyBand.FIVE, processor, settings5GHz);
        readRTSCTSEnabled(processor, settings2Point4GHz);
        readRates(TWO, processor, settings2Point4GHz);
        readRates(FrequencyBand.FIVE, processor, settings5GHz);
        // readBandSteering sets the 5 GHz slider before the 2.4 GHz slider. The 2.4 GHz value is
        // therefore applied last, and its listener sets the 5 GHz slider to the complement.
        readBandSteering(processor, settings2Point4GHz, settings5GHz);
        readMaxAssociatedClientsNumber(processor, settings2Point4GHz);
    }

    private void readMaxAssociatedClientsNumber(NetworkCapacitySettingFieldsProcessor processor,
                                                NetworkCapacitySettingsFX settings) {
        // The single max-clients field is filled from whichever settings are passed in, here
        // always the 2.4 GHz entry.
        processor.setMaxAssociatedClientsAmount(settings.getMaxAssociatedClientsAmount());
    }

    /**
     * Convenience overload that reads from this controller's own widgets.
     */
    public Map<FrequencyBand, NetworkCapacitySettingsFX> saveSettings(
            NetworkCapacityConfigurator settingsConfigurator) {
        return saveSettings(new NetworkCapacitySettingFieldsProcessorUI(), settingsConfigurator);
    }

    /**
     * The settings are read inside SwingUtilitiesSellenia.runInAwtThread, and the widget update is
     * handed to Platform.runLater so that it runs on the JavaFX application thread with the map
     * already built.
     */
    public void updateView(NetworkCapacityConfigurator settingsConfigurator) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Map<FrequencyBand, NetworkCapacitySettingsFX> settingsFX =
                    fetchNetworkCapacitySettingsFX(settingsConfigurator);
            Platform.runLater(() -> updateView(new NetworkCapacitySettingFieldsProcessorUI(), settingsFX));
        });
    }

    /**
     * Same flow as updateView, but the values come from createSettings, the same source used for
     * field defaults, instead of from the current getSettings.
     */
    public void displayDefaultValues(NetworkCapacityConfigurator settingsConfigurator) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Map<FrequencyBand, NetworkCapacitySettingsFX> settingsFX = new HashMap<>(2);
            settingsFX.put(TWO, fetchDefaultSettingsFX(TWO, settingsConfigurator));
            settingsFX.put(FrequencyBand.FIVE, fetchDefaultSettingsFX(FrequencyBand.FIVE, settingsConfigurator));
            Platform.runLater(() -> updateView(new NetworkCapacitySettingFieldsProcessorUI(), settingsFX));
        });
    }

    private NetworkCapacitySettingsFX fetchDefaultSettingsFX(FrequencyBand band,
                                                             NetworkCapacityConfigurator settingsConfigurator) {
        NetworkCapacitySettingsFX settingsFX = new NetworkCapacitySettingsFX();
        NetworkCapacitySettings settings = settingsConfigurator.createSettings(band);
        setFieldsNetworkCapacitySettingsFX(settingsFX, settings);
        return settingsFX;
    }

    /**
     * The read methods copy values from a settings object into the view through the processor; the
     * write methods go the other way.
     */
    private void readNumberOfSSIDs(FrequencyBand band, NetworkCapacitySettingFieldsProcessor processor,
                                   NetworkCapacitySettingsFX settingsFX) {
        processor.setNumberOfSSIDs(settingsFX.getNumberOfSSIDs(), band);
    }

    /**
     * The band picks which default SSID count is passed to NetworkCapacityUIUtil together with the
     * processor's raw text, and the returned int is stored.
     */
    private void writeNumberOfSSIDs(FrequencyBand band, NetworkCapacitySettingFieldsProcessor processor,
                                    NetworkCapacityConfigurator settingsConfigurator,
                                    NetworkCapacitySettingsFX settingsFX) {
        int defaultVale;
        if (band.equals(TWO)) {
            defaultVale = fetchDefaultFieldValue(FIELD_NUMBER_OF_SSIDS_2_4_GHZ, settingsConfigurator);
        } else {
            defaultVale = fetchDefaultFieldValue(FIELD_NUMBER_OF_SSIDS_5_GHZ, settingsConfigurator);
        }
        final int numberOfSSIDs = new NetworkCapacityUIUtil(defaultVale)
                .readValidNumericalValue(processor.getNumberOfSSIDs(band));
        settingsFX.setNumberOfSSIDs(numberOfSSIDs);
    }

    /**
     * One validated client count is stored on both band entries, which must already be in the map.
     */
    private void writeMaxAssociatedClientsNumber(NetworkCapacitySettingFieldsProcessor processor,
                                                 NetworkCapacityConfigurator settingsConfigurator,
                                                 Map<FrequencyBand, NetworkCapacitySettingsFX> map) {
        int defaultVale = fetchDefaultFieldValue(FIELD_MAX_ASSOCIATED_CLIENTS_NUMBER, settingsConfigurator);
        final int numberOfClients = new NetworkCapacityUIUtil(defaultVale)
                .readValidNumericalValue(processor.getMaxAssociatedClientsAmount());

        NetworkCapacitySettingsFX settings2Point4GHz = map.get(TWO);
        settings2Point4GHz.setMaxAssociatedClientsAmount(numberOfClients);

        NetworkCapacitySettingsFX settings5GHz = map.get(FrequencyBand.FIVE);
        settings5GHz.setMaxAssociatedClientsAmount(numberOfClients);
    }

    private void readRTSCTSEnabled(NetworkCapacitySettingFieldsProcessor processor,
                                   NetworkCapacitySettingsFX settingsFX) {
        processor.setRTSCTSEnabled(settingsFX.isRtsctsEnabled());
    }

    /**
     * The single RTS/CTS check box applies to every band in FrequencyBand.KNOWN_VALUES, so the map
     * needs an entry for each of them.
     */
    private void writeRTSCTSEnabled(NetworkCapacitySettingFieldsProcessor processor,
                                    Map<FrequencyBand, NetworkCapacitySettingsFX> map) {
        final boolean rtsctsEnabled = processor.getRTSCTSEnabled();
        FrequencyBand.KNOWN_VALUES.forEach(band -> map.get(band).setRtsctsEnabled(rtsctsEnabled));
    }

    private void readRates(FrequencyBand band, NetworkCapacitySettingFieldsProcessor processor,
                           NetworkCapacitySettingsFX settingsFX) {
        processor.setRate(settingsFX.getRate(), band);
    }

    private void writeRates(FrequencyBand band, NetworkCapacitySettingFieldsProcessor processor,
                            NetworkCapacitySettingsFX settingsFX) {
        final IEEE80211NonHTRate rate = processor.getRate(band);
        settingsFX.setRate(rate);
    }

    /**
     * getTrafficSharePercent turns each band's configuration into an optional percentage. 5 GHz is
     * set first so that the 2.4 GHz setter, which also sets the check box and the pane state, runs
     * last.
     */
    private void readBandSteering(NetworkCapacitySettingFieldsProcessor processor,
                                  NetworkCapacitySettingsFX settings2Point4GHz,
                                  NetworkCapacitySettingsFX settings5GHz) {
        processor.setBandSteeringFiveGHz(
                BandSteeringConverter.getTrafficSharePercent(settings5GHz.getBandSteeringConfiguration()));
        processor.setBandSteeringTwoPointFourGHz(
                BandSteeringConverter.getTrafficSharePercent(settings2Point4GHz.getBandSteeringConfiguration()));
    }

    /**
     * The 2.4 GHz configuration is empty when band steering is unchecked. invertBandSteering
     * receives that same Optional, so the 5 GHz entry is always derived from the 2.4 GHz one,
     * never from the 5 GHz slider.
     */
    private void writeBandSteering(NetworkCapacitySettingFieldsProcessor processor,
                                   Map<FrequencyBand, NetworkCapacitySettingsFX> map) {
        Optional<BandSteeringConfiguration> twoPointFourGHzConfiguration =
                processor.getTwoPointFourGHzBandSteeringConfiguration();

        NetworkCapacitySettingsFX settings2Point4GHz = map.get(TWO);
        settings2Point4GHz.setBandSteeringConfiguration(twoPointFourGHzConfiguration);

        // The 5 GHz configuration is derived from the 2.4 GHz one
        NetworkCapacitySettingsFX settings5GHz = map.get(FrequencyBand.FIVE);
        settings5GHz.setBandSteeringConfiguration(
                BandSteeringConverter.invertBandSteering(twoPointFourGHzConfiguration));
    }

    /**
     * Reads the current settings, not defaults, for every known band into a new map keyed by band.
     */
    public Map<FrequencyBand, NetworkCapacitySettingsFX> fetchNetworkCapacitySettingsFX(
            NetworkCapacityConfigurator networkCapacityConfigurator) {
        Map<FrequencyBand, NetworkCapacitySettingsFX> map = new HashMap<>(2);
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            NetworkCapacitySettingsFX settingsFX = new NetworkCapacitySettingsFX();
            NetworkCapacitySettings settings = networkCapacityConfigurator.getSettings(band);
            setFieldsNetworkCapacitySettingsFX(settingsFX, settings);
            map.put(band, settingsFX);
        });
        return map;
    }

    private void setFieldsNetworkCapacitySettingsFX(NetworkCapacitySettingsFX settingsFX,
                                                    NetworkCapacitySettings settings) {
        settingsFX.setNumberOfSSIDs(settings.getNumberOfSSIDs());
        settingsFX.setRtsctsEnabled(settings.isRTSCTSEnabled());
        // findMinimumSelectedRate returns an Optional and get() throws NoSuchElementException when
        // it is empty, so the settings must have at least one selected rate.
        settingsFX.setRate(settings.findMinimumSelectedRate().get());
        settingsFX.setBandSteeringConfiguration(settings.getBandSteeringConfiguration());
        settingsFX.setMaxAssociatedClientsAmount(settings.getMaxAssociatedClientsAmount());
    }

    /**
     * Processor backed by this controller's widgets. Any band other than TWO is routed to the 5
     * GHz widgets.
     */
    private class NetworkCapacitySettingFieldsProcessorUI implements NetworkCapacitySettingFieldsProcessor {

        @Override
        public void setNumberOfSSIDs(int number, FrequencyBand band) {
            if (band.equals(TWO)) {
                numberSSIDsTwoPointFourGHzTextField.setText("" + number);
            } else {
                numberSSIDsFiveGHzTextField.setText("" + number);
            }
        }

        @Override
        public void setRTSCTSEnabled(boolean rtsctsEnabled) {
            rtsCtsEnabledCheckBox.setSelected(rtsctsEnabled);
        }

        @Override
        public void setRate(IEEE80211NonHTRate rate, FrequencyBand band) {
            if (band.equals(TWO)) {
                twoPointFourGHzRateComboBox.setValue(rate);
            } else {
                fiveGHzRateComboBox.setValue(rate);
            }
        }

        @Override
        public void setBandSteeringTwoPointFourGHz(Optional<Integer> numberOfTrafficSharePercent) {
            // An absent share sets the slider to 50 and clears the check box. setSelected does not
            // fire the check box's action handler, so handleBandSteeringEnabling is called
            // directly to keep the pane's enabled state in step.
            if (numberOfTrafficSharePercent.isPresent()) {
                bandSteering2Point4GHzSlider.setValue(numberOfTrafficSharePercent.get());
            } else {
                bandSteering2Point4GHzSlider.setValue(50.0);
            }

            final boolean enabled = numberOfTrafficSharePercent.isPresent();
            bandSteeringEnabledCheckBox.setSelected(enabled);
            handleBandSteeringEnabling(enabled);
        }

        /**
         * This setter leaves the check box alone; the 2.4 GHz setter decides whether band steering
         * is enabled.
         */
        @Override
        public void setBandSteeringFiveGHz(Optional<Integer> numberOfTrafficSharePercent) {
            if (numberOfTrafficSharePercent.isPresent()) {
                bandSteering5GHzSlider.setValue(numberOfTrafficSharePercent.get());
            } else {
                bandSteering5GHzSlider.setValue(50.0);
            }
        }

        @Override
        public void setMaxAssociatedClientsAmount(int number) {
            maxAssociatedClientsTextField.setText("" + number);
        }

        @Override
        public String getNumberOfSSIDs(FrequencyBand band) {
            if (band.equals(TWO)) {
                return numberSSIDsTwoPointFourGHzTextField.getText();
            } else {
                return numberSSIDsFiveGHzTextField.getText();
            }
        }

        @Override
        public boolean getRTSCTSEnabled() {
            return rtsCtsEnabledCheckBox.isSelected();
        }

        @Override
        public IEEE80211NonHTRate getRate(FrequencyBand band) {
            if (band.equals(TWO)) {
                return twoPointFourGHzRateComboBox.getValue();
            } else {
                return fiveGHzRateComboBox.getValue();
            }
        }

        @Override
        public Optional<BandSteeringConfiguration> getTwoPointFourGHzBandSteeringConfiguration() {
            Optional<BandSteeringConfiguration> result;
            if (bandSteeringEnabledCheckBox.isSelected()) {
                // The slider value is truncated before scaling, so 72.6 becomes 72 and then a
                // share of 0.72.
                final int trafficSharePercent = new Double(bandSteering2Point4GHzSlider.getValue()).intValue();
                BandSteeringConfiguration configuration =
                        new com.sellenia.visualization.capacity.BandSteeringConfiguration(
                                trafficSharePercent / 100.0);
                result = Optional.of(configuration);
            } else {
                result = Optional.empty();
            }
            return result;
        }

        @Override
        public String getMaxAssociatedClientsAmount() {
            return maxAssociatedClientsTextField.getText();
        }
    }

    /**
     * The status object is shared by the per-band calls because a lambda cannot assign a local
     * variable. notifyUpdated runs at most once, and only if some band had at least one differing
     * value.
     */
    public void updateNetworkCapacitySettings(NetworkCapacityConfigurator settingsConfigurator,
                                              Map<FrequencyBand, NetworkCapacitySettingsFX> networkCapacitySettingsFX) {
        final UpdateStatus status = new UpdateStatus();
        FrequencyBand.KNOWN_VALUES
                .forEach(band -> updateNetworkCapacitySettings(settingsConfigurator, band, status,
                        networkCapacitySettingsFX.get(band)));
        if (status.updated) {
            settingsConfigurator.notifyUpdated();
        }
    }

    private void updateNetworkCapacitySettings(NetworkCapacityConfigurator settingsConfigurator, FrequencyBand band,
                                               UpdateStatus status, NetworkCapacitySettingsFX settingsFX) {
        // Each value is written only when it differs from the current one, and each difference
        // sets the shared flag.
        NetworkCapacitySettings settings = settingsConfigurator.getSettings(band);
        if (settings.getNumberOfSSIDs() != settingsFX.getNumberOfSSIDs()) {
            settings.setNumberOfSSIDs(settingsFX.getNumberOfSSIDs());
            status.updated = true;
        }
        if (settings.isRTSCTSEnabled() != settingsFX.isRtsctsEnabled()) {
            settings.setRTSCTS(settingsFX.isRtsctsEnabled());
            status.updated = true;
        }
        // getBandSteeringConfiguration() must not return null, since equals is called on its
        // result.
        if (!settings.getBandSteeringConfiguration().equals(settingsFX.getBandSteeringConfiguration())) {
            settings.setBandSteeringConfiguration(settingsFX.getBandSteeringConfiguration());
            status.updated = true;
        }
        // Every configurable rate for the band gets a state derived from the single selected
        // minimum rate, and only the rates whose state changes are written.
        PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(band).forEach(r -> {
            IEEE80211RateState state = calculateRateState(r, settingsFX.getRate());
            if (!settings.getRateState(r).equals(state)) {
                settings.setRateState(r, state);
                status.updated = true;
            }
        });
        if (settings.getMaxAssociatedClientsAmount() != settingsFX.getMaxAssociatedClientsAmount()) {
            settings.setMaxAssociatedClientsAmount(settingsFX.getMaxAssociatedClientsAmount());
            status.updated = true;
        }
    }

    /**
     * Rates below the selected minimum become DISABLED, and the selected rate and faster rates
     * become MANDATORY. With 12 Mbps selected, 6 gives DISABLED, and 12 and 24 give MANDATORY.
     */
    private IEEE80211RateState calculateRateState(IEEE80211NonHTRate ratePredefined,
                                                  IEEE80211NonHTRate selectedRate) {
        IEEE80211RateState state;
        if (ratePredefined.getBitRateMbps() < selectedRate.getBitRateMbps()) {
            state = IEEE80211RateState.DISABLED;
        } else {
            state = IEEE80211RateState.MANDATORY;
        }
        return state;
    }

    // Mutable flag shared with lambdas to record whether any setting changed
    private static class UpdateStatus {
        /**
         * Starts false for each updateNetworkCapacitySettings call and only ever turns true.
         */
        boolean updated;
    }

}
