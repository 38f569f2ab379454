/*
 * Shows one simulated radio as a compact row in an access point list and provides a popup for
 * editing it. The row shows either the primary channel, a wide-channel bandwidth tag and the
 * transmit power, or an upper-case OFF label when the radio is disabled. The popup offers an
 * on/off switch, transmit power and antenna height fields, and for Wi-Fi radios band, bandwidth
 * and channel selectors. Edits are not applied to the displayed radio object:
 * runActionOnDomainRadio first finds the equal instance held by the access point editor and acts
 * on that one. The controller expects update(Radio) to be called later with the refreshed radio so
 * the row can be rebuilt.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.radio.ChannelView;
import com.sellenia.sitesurvey.ui.survey.inspection.RadioDetailsView;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.PowerUnit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class SimulatedRadioController extends RadioController {

    public static final String RADIO_TEXT = Messages.getString("EditRadioPopupMenu.RadioName");
    public static final String OFF_TEXT = Messages.getString("SwitchButton.Off");
    public static final String OFF_ON_TEXT = OFF_TEXT + " / " + Messages.getString("SwitchButton.On");
    /**
     * Formatters for the transmit power value in the row, one per unit; getTxPowerNumberFormat
     * chooses between them.
     */
    private static final NumberFormat mwTxPowerValueStringFormat;
    private static final NumberFormat dbmTxPowerValueStringFormat;

    static {
        // Uses the application's locale symbols with grouping off, so a value such as 1000 mW
        // shows as "1000" and not "1,000". Fraction digits are capped at the unit's default
        // accuracy.
        DecimalFormat mwNumberFormat = new DecimalFormat();
        mwNumberFormat.setDecimalFormatSymbols(Localization.getDecimalFormatSymbols());
        mwNumberFormat.setGroupingUsed(false);
        mwNumberFormat.setMaximumFractionDigits(PowerUnit.MILLIWATTS.getDefaultNumberOfDecimalsAccuracy());
        mwTxPowerValueStringFormat = mwNumberFormat;
        DecimalFormat dbmNumberFormat = new DecimalFormat();
        dbmNumberFormat.setDecimalFormatSymbols(Localization.getDecimalFormatSymbols());
        dbmNumberFormat.setGroupingUsed(false);
        dbmNumberFormat.setMaximumFractionDigits(PowerUnit.DBMS.getDefaultNumberOfDecimalsAccuracy());
        dbmTxPowerValueStringFormat = dbmNumberFormat;
    }

    /**
     * Holds the same object as the inherited radio field, typed so simulated-radio calls need no
     * cast; update(Radio) reassigns both fields together.
     */
    private SimulatedRadio<?, ?> simulatedRadio;

    private final Label channelPrimaryNumberLabel;
    private final Label wideChannelDescriptionLabel;
    private final Label pipeSymbolLabel;
    private final Label txPowerLabel;
    private final Label txPowerUnitLabel;
    private final Label radioOffLabel;
    /**
     * Unit that was selected when the row was last styled; update compares it with the current
     * selection to detect a unit change.
     */
    private PowerUnit txPowerUnit;

    public SimulatedRadioController(CommandHistory commandHistory,
            SimulatedRadio<?, ?> simulatedRadio,
            LengthUnitSetting lengthUnitSetting,
            PowerUnitSetting txPowerUnitSelection,
            RegulatoryDomainSelection regulatoryDomainSelection,
            AccessPointEditor accessPointService) {
        super(simulatedRadio,
                commandHistory,
                regulatoryDomainSelection,
                accessPointService,
                lengthUnitSetting,
                txPowerUnitSelection);
        this.simulatedRadio = simulatedRadio;
        this.txPowerUnit = txPowerUnitSelection.getTxPowerUnit();
        // Every label must exist before updateRadioRow runs, because that method fills them in and
        // adds them to the row.
        this.channelPrimaryNumberLabel = createChannelPrimaryNumberLabel();
        this.pipeSymbolLabel = new Label(" | ");
        this.wideChannelDescriptionLabel = createSmallLabel();
        this.wideChannelDescriptionLabel.setPadding(new Insets(0, 0, 1, 2));
        this.txPowerLabel = createSmallLabel();
        this.txPowerUnitLabel = createSmallLabel();
        this.radioOffLabel = new Label(OFF_TEXT.toUpperCase());
        this.radioOffLabel.getStyleClass().add("font-color-selected");
        updateRadioRow();
        // Applies the colours for the current selection state once, then the listener reapplies
        // them whenever the selection changes.
        updateComponentsBasedOnSelectionAndHiddenStatus(radioSelectionProperty.get());
        radioSelectionProperty.addListener((observable, oldValue, newValue) -> updateComponentsBasedOnSelectionAndHiddenStatus(newValue));
    }

    @Override
    protected void updateBandChannelSelectionFromView() {
        // Prevents a feedback loop: while the view is being refreshed from the model, selection
        // events would otherwise be written back to the radio as new edits.
        if (updatingFromModel) {
            return;
        }
        // The selected state is read here, outside the command, so the command applies the state
        // the user chose at this moment.
        RadioBandChannelState radioBandChannelState = bandChannelSelection.getSelectedBandChannel();
        // Runs the radio change as one atomic command through the executor. A radio that is
        // neither WLAN nor Bluetooth falls through both branches and is left unchanged.
        executor.executeQuietly(new AtomicOperationCommand(() -> {
            if (simulatedRadio.isWlanRadio()) {
                runActionOnDomainRadio(radio -> SimulatedRadioHelper.setBandChannelWithAntennaAndTxPowerValidityCheck(
                        (SimulatedWifiRadio) radio,
                        radioBandChannelState.getBandChannel(),
                        radioBandChannelState.isRadioEnabled(),
                        txPowerUnitSelection));
            } else if (simulatedRadio.isBluetooth()) {
                runActionOnDomainRadio(radio -> SimulatedRadioHelper.setEnabledStateFor(
                        (SimulatedBleRadio) radio,
                        radioBandChannelState.isRadioEnabled(),
                        txPowerUnitSelection));
            }
        }));
    }

    /**
     * Every row label, including the OFF label, is restyled so the colours stay right when the
     * radio is switched on or off later. The primary channel number also gets its own extra style
     * class.
     */
    private void updateComponentsBasedOnSelectionAndHiddenStatus(boolean isOn) {
        boolean isHidden = radio.getOwner().isHiddenAccessPoint();
        setFontColorBasedOnSelectedAndHiddenStatus(pipeSymbolLabel, isOn, isHidden, Optional.empty());
        setFontColorBasedOnSelectedAndHiddenStatus(wideChannelDescriptionLabel, isOn, isHidden, Optional.empty());
        setFontColorBasedOnSelectedAndHiddenStatus(channelPrimaryNumberLabel, isOn, isHidden,
                Optional.of("radio-channel-primary-number-label-text-fill"));
        setFontColorBasedOnSelectedAndHiddenStatus(txPowerLabel, isOn, isHidden, Optional.empty());
        setFontColorBasedOnSelectedAndHiddenStatus(txPowerUnitLabel, isOn, isHidden, Optional.empty());
        setFontColorBasedOnSelectedAndHiddenStatus(radioOffLabel, isOn, isHidden, Optional.empty());
        updateTechnologyIcon(isOn, isHidden);
    }

    private void updateRadioRow() {
        updateRadioInfoContainer();
        updateTechnologyIcon(radioSelectionProperty.get(), radio.getOwner().isHiddenAccessPoint());
        // The icon and the info container are placed side by side in childContainer, which takes
        // over the outer container's alignment and becomes its only child.
        childContainer.getChildren().setAll(technologyIcon, radioInfoContainer);
        childContainer.setAlignment(container.getAlignment());
        container.getChildren().setAll(childContainer);
    }

    @Override
    protected void updateRadioInfoContainer() {
        // When the radio is enabled the row reads "<channel> (<MHz>) | <power> <unit>". When it is
        // disabled, only the OFF label is shown.
        if (radio.isRadioEnabled()) {
            if (simulatedRadio.isWlanRadio()) {
                Channel channel = ((SimulatedWifiRadio) radio).getChannel();
                channelPrimaryNumberLabel.setText(Integer.toString(channel.getPrimaryNumber()));
                // Only channels 40 MHz or wider get the tag: an 80 MHz channel 36 shows "36"
                // followed by "(80)" in the colour for 80 MHz, while a 20 MHz channel shows just
                // "36".
                if (channel.getBandwidth().getBandwidthMHz() >= 40) {
                    wideChannelDescriptionLabel.setText("(" + channel.getBandwidth().getBandwidthMHz() + ")");
                    JavaFXStyle.replaceWithStyleClass(
                            wideChannelDescriptionLabel.getStyleClass(),
                            JavaFXStyle.resolveLabelColor(channel.getBandwidth().getBandwidthMHz()),
                            "font-color-default");
                } else {
                    this.wideChannelDescriptionLabel.setText(null);
                }
            } else {
                // Any enabled radio that is not WLAN is labelled "BT" in place of a channel
                // number.
                channelPrimaryNumberLabel.setText("BT");
            }
            // Reads the unit from the current selection, not the cached txPowerUnit field, so the
            // value and the unit text always agree.
            this.txPowerLabel.setText(getTxPowerNumberFormat().format(SimulatedRadioHelper.getRoundedTxPowerDoubleValue(simulatedRadio, txPowerUnitSelection.getTxPowerUnit())));
            this.txPowerUnitLabel.setText(createTransmitPowerUnitText());
            radioInfoContainer.getChildren().setAll(channelPrimaryNumberLabel, wideChannelDescriptionLabel,
                    pipeSymbolLabel, txPowerLabel, txPowerUnitLabel);
        } else {
            radioInfoContainer.getChildren().setAll(radioOffLabel);
        }
    }

    @Override
    protected void showRadioEditPopup() {
        updateRadioSettingsContent();
        createAndShowPopup(radioSettingsPane);
    }

    @Override
    protected void updateRadioSettingsContent() {
        // The popup content is rebuilt from scratch each time it is opened, so every field starts
        // from the radio's current values.
        radioSettingsPane.getChildren().clear();
        String radioTechnologyText = getRadioTechnologyText();
        // An empty technology text gives just the radio label, with no leading space.
        VBox radioOnOffContent = createPopupOption((radioTechnologyText.isEmpty() ? "" : radioTechnologyText + " ") + RADIO_TEXT, createOnOffToggleBox());
        // Grid layout: row 0 holds the switch across all columns; row 1 holds power in column 0
        // and height in column 1; rows 2 to 4 hold the Wi-Fi band, bandwidth and channel selectors
        // across all columns.
        radioSettingsPane.add(radioOnOffContent, 0, 0, Integer.MAX_VALUE, 1);
        VBox txPowerContent = createPopupOption(RadioDetailsView.POWER_TEXT + " (" + txPowerUnitSelection.getTxPowerUnit().getName() + ")" + ":", createTxPowerTextField());
        radioSettingsPane.add(txPowerContent, 0, 1);
        VBox antennaHeightContent = createPopupOption(RadioDetailsView.ANTENNA_HEIGHT_TEXT + " (" + lengthUnitSelection.getLengthUnit().getAbbrev() + ")" + ":", createHeightTextField());
        radioSettingsPane.add(antennaHeightContent, 1, 1);
        if (simulatedRadio.isWlanRadio()) {
            SimulatedWifiRadio wifiRadio = (SimulatedWifiRadio) simulatedRadio;
            // A local property shared by the band, bandwidth and channel controls, so a change
            // made in one control is seen by the other two.
            ObjectProperty<Channel> selectedChannelProperty = new SimpleObjectProperty<>(wifiRadio.getChannel());
            ChannelSet allowedChannels = regulatoryDomainSelection.getSelection().getAllAllowedChannels();
            // Keeps only the channels that are allowed both by the selected regulatory domain and
            // by the radio's own band.
            ChannelSet channelsOnBand = allowedChannels.filter(wifiRadio.getWlanBand().allowedChannels());
            HBox bandOptions = ChannelView.createBandOptions(selectedChannelProperty, channelsOnBand);
            VBox bandControlPane = createPopupOption(BAND_CONFIGURATION_TEXT, bandOptions);
            radioSettingsPane.add(bandControlPane, 0, 2, Integer.MAX_VALUE, 1);
            HBox bandwidthOptions = ChannelView.createBandWidthOptions(selectedChannelProperty, channelsOnBand);
            bandwidthOptions.setAlignment(Pos.CENTER_LEFT);
            VBox bandWidthControlPane = createPopupOption(BANDWIDTH_CONFIGURATION_TEXT, bandwidthOptions);
            radioSettingsPane.add(bandWidthControlPane, 0, 3, Integer.MAX_VALUE, 1);
            Region channelSelectionPane = ChannelView.createChannelSelectionPane(selectedChannelProperty, allowedChannels, channelsOnBand);
            VBox channelControlPane = createPopupOption(CHANNEL_CONFIGURATION_TEXT, channelSelectionPane);
            radioSettingsPane.add(channelControlPane, 0, 4, Integer.MAX_VALUE, 1);
            // Each channel change is written to the editor's radio, keeping its current band and
            // its enabled state. The transmit power unit is passed along because the helper also
            // checks antenna and power validity.
            selectedChannelProperty.addListener((observable, oldValue, newValue) ->
                    runActionOnDomainRadio(r -> SimulatedRadioHelper.setBandChannelWithAntennaAndTxPowerValidityCheck((SimulatedWifiRadio) r, ((SimulatedWifiRadio) r).getBandChannel().onChannel(newValue), r.isRadioEnabled(), txPowerUnitSelection)));
        }
    }

    private TextField createTxPowerTextField() {
        // The initial text uses the cached unit, while the commit on focus loss uses the current
        // selection.
        DoubleTextField txPowerTextField = SimulatedRadioHelper.createTxPowerTextField(simulatedRadio, txPowerUnit);
        stylePopupTextField(txPowerTextField);
        // The value is committed only when the field loses focus, not on every keystroke. The
        // lambda parameter is the editor's radio and hides the field of the same name.
        txPowerTextField.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (!focused) {
                double value = txPowerTextField.getValue();
                runActionOnDomainRadio(simulatedRadio -> SimulatedRadioHelper.updateTxPowerFromDoubleTextField((SimulatedRadio<?, ?>) simulatedRadio, executor, txPowerUnitSelection, value));
            }
        });
        return txPowerTextField;
    }

    private TextField createHeightTextField() {
        DoubleTextField heightTextField = SimulatedRadioHelper.createHeightTextField(SimulatedRadioHelper.getAntennaHeightDoubleValue(simulatedRadio, lengthUnitSelection), lengthUnitSelection);
        stylePopupTextField(heightTextField);
        // Like the power field, the height is committed on focus loss, converted through the
        // selected length unit.
        heightTextField.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (!focused) {
                double value = heightTextField.getValue();
                runActionOnDomainRadio(simulatedRadio -> SimulatedRadioHelper.updateAntennaHeight((SimulatedRadio<?, ?>) simulatedRadio, executor, lengthUnitSelection, value));
            }
        });
        return heightTextField;
    }

    /**
     * Shared by the power and height fields despite the parameter name.
     */
    private void stylePopupTextField(TextField heightTextField) {
        heightTextField.setAlignment(Pos.CENTER);
        heightTextField.setPrefWidth(50);
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the field stays at its preferred
        // width of 50 instead of stretching to fill its grid cell.
        heightTextField.setMaxWidth(Double.NEGATIVE_INFINITY);
    }

    private Node createOnOffToggleBox() {
        SwitchButton onOffSwitch = new SwitchButton(false);
        onOffSwitch.setCursor(Cursor.HAND);
        // The initial state is set before the listener is attached, so opening the popup does not
        // write the radio's state back to it.
        onOffSwitch.setSelected(simulatedRadio.isRadioEnabled());
        // Toggling sets the enabled flag directly on the editor's radio, without going through the
        // executor.
        onOffSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> runActionOnDomainRadio(r -> ((SimulatedRadio<?, ?>) r).setRadioEnabled(newValue)));
        Label onOffLabel = new Label(OFF_ON_TEXT);
        JavaFXStyle.styleLabel(onOffLabel);
        HBox radioEnabledBox = new HBox();
        radioEnabledBox.setAlignment(Pos.CENTER_LEFT);
        GridPane.setHalignment(radioEnabledBox, HPos.LEFT);
        radioEnabledBox.getChildren().addAll(onOffSwitch, onOffLabel);
        return radioEnabledBox;
    }

    private NumberFormat getTxPowerNumberFormat() {
        // Milliwatts uses the milliwatt format; every other unit falls back to the dBm format.
        return txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.MILLIWATTS) ? mwTxPowerValueStringFormat : dbmTxPowerValueStringFormat;
    }

    private String createTransmitPowerUnitText() {
        return txPowerUnitSelection.getTxPowerUnit().getName();
    }

    @Override
    public void removeFrom(BorderPane parent) {
        super.removeFrom(parent);
    }

    @Override
    protected void runActionOnDomainRadio(Consumer<Radio> action) {
        // Resolves the editor's instance that equals the displayed radio before running the
        // action; the result may be empty.
        runActionOnDomainRadio(getDomainSimulatedRadio(simulatedRadio), action);
    }

    // Finds the editor's own radio instance that equals the given one.
    private Optional<Radio> getDomainSimulatedRadio(Radio simulatedRadio) {
        List<Radio> allRadios = accessPointService.getAllRadios();
        // indexOf matches by equals and returns -1 when there is no match, which gives
        // Optional.empty().
        int index = allRadios.indexOf(simulatedRadio);
        return (index >= 0 && index < allRadios.size()) ? Optional.of(allRadios.get(index)) : Optional.empty();
    }

    @Override
    public void update(Radio simulatedRadio) {
        // Both radio fields are replaced together. A radio that is not a SimulatedRadio fails the
        // cast with a ClassCastException.
        this.radio = simulatedRadio;
        this.simulatedRadio = (SimulatedRadio<?, ?>) simulatedRadio;
        updateRadioRow();
        updateBandChannelSelection();
        // Colours are reapplied only when the power unit has changed since the last refresh. The
        // new unit is then cached so later popups use it.
        if (!txPowerUnit.equals(txPowerUnitSelection.getTxPowerUnit())) {
            this.txPowerUnit = txPowerUnitSelection.getTxPowerUnit();
            updateComponentsBasedOnSelectionAndHiddenStatus(radioSelectionProperty.get());
        }
    }
}
