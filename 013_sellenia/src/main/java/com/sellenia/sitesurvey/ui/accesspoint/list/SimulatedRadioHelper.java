/*
 * Static helpers that build the controls for editing a simulated radio and write edits back to the
 * radio model. Factory methods create labels, tooltips, toggle-style mounting buttons and
 * range-limited DoubleTextField inputs for transmit power and antenna height, taking units from
 * the PowerUnitSetting or LengthUnitSetting passed in. The update methods compare the entered
 * value with the radio's current value in the same unit and, only when they differ, wrap the
 * change in an AtomicOperationCommand run through CommandHistory so it is recorded. The state
 * setters switch a Wi-Fi or Bluetooth radio on or off and, when enabling, have
 * ChangeRadioStateAction check its transmit power.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerController;
import com.sellenia.sitesurvey.ui.accesspoint.action.ChangeRadioStateAction;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;

import java.util.Optional;

import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

public class SimulatedRadioHelper {

    /**
     * Lower and upper bounds, 0 to 1000, given to DoubleTextField for both antenna height fields.
     */
    private static final int ANTENNA_HEIGHT_MIN_VALUE = 0;
    private static final int ANTENNA_HEIGHT_MAX_VALUE = 1_000;

    /**
     * Applies the band and channel only when enabling; the antenna is adjusted first, then the
     * channel is set, the radio is enabled and its power is checked.
     */
    public static void setBandChannelFor(SimulatedWifiRadio radio, BandChannel bandChannel, boolean enableRadio, PowerUnitSetting powerUnitSettings) {
        if (enableRadio) {

            //reset the antenna type to the default one of the channel's band if the current antenna is for another band
            FrequencyBand frequencyBandOfChannel = FrequencyBand.forChannel(bandChannel.getChannel());
            // An unknown band leaves the antenna untouched; a known band that differs from the
            // current antenna's band swaps in the radio's default antenna for the channel's band.
            if (frequencyBandOfChannel.isKnown()) {
                if (!frequencyBandOfChannel.equals(radio.getAntennaType().getFrequencyBand())) {
                    radio.setAntenna(radio.getDefaultAntennaType(frequencyBandOfChannel));
                }
            }
            radio.setBandChannel(bandChannel);
            radio.setRadioEnabled(true);
            // Runs after the channel, antenna and enabled flag are set, so the check sees the
            // radio's final state.
            ChangeRadioStateAction.checkTxPowerWhenRadioIsEnabled(radio, powerUnitSettings);
        } else {
            // Disabling ignores bandChannel and keeps the current channel and antenna.
            radio.setRadioEnabled(false);
        }
    }

    /**
     * Bluetooth counterpart of setBandChannelFor, with no channel or antenna handling; enabling
     * still triggers the transmit power check.
     */
    public static void setEnabledStateFor(SimulatedBleRadio radio, boolean enableRadio, PowerUnitSetting powerUnitSettings) {
        if (enableRadio) {
            radio.setRadioEnabled(true);
            ChangeRadioStateAction.checkTxPowerWhenRadioIsEnabled(radio, powerUnitSettings);
        } else {
            radio.setRadioEnabled(false);
        }
    }

    /**
     * The text comes from the Messages bundle; a colon is appended only when colonIncluded is
     * true.
     */
    public static Label createAntennaHeightLabel(boolean colonIncluded) {
        String text = Messages.getString("SimulatedRadioController.AntennaHeight");
        if (colonIncluded) {
            text += ":";
        }
        return new Label(text);
    }

    public static Label createTxPowerLabel(boolean colonIncluded) {
        String text = Messages.getString("SimulatedRadioController.Power");
        if (colonIncluded) {
            text += ":";
        }
        return new Label(text);
    }

    public static Label createTxPowerUnitLabel(PowerUnitSetting powerUnitSetting) {
        return new Label(powerUnitSetting.getPowerUnit().getName());
    }

    /**
     * Pre-fills the field with the radio's power converted to powerUnit and rounded, the same
     * value updateTxPowerFromDoubleTextField compares against.
     */
    public static DoubleTextField createTxPowerTextField(SimulatedRadio<?, ?> radio, PowerUnit powerUnit) {
        return createTxPowerTextField(getRoundedTxPowerDoubleValue(radio, powerUnit), powerUnit, false);
    }

    /**
     * Passes NaN with withoutInitialValue set so the field starts empty.
     */
    public static DoubleTextField createTxPowerTextFieldWithoutInitialValue(PowerUnit powerUnit) {
        return createTxPowerTextField(Double.NaN, powerUnit, true);
    }

    public static DoubleTextField createTxPowerTextField(double value, PowerUnit powerUnit, boolean withoutInitialValue) {
        DoubleTextField doubleTextField;
        // Milliwatts accept 0 to 1E06; any other unit gets -30 to 60, the range used for dBm,
        // since updateTxPowerFromDoubleTextField reads non-milliwatt input as dBm. Decimal places
        // come from the unit.
        if (powerUnit.equals(PowerUnit.MILLIWATTS)) {
            doubleTextField = new DoubleTextField(
                    value,
                    0.0,
                    1E06,
                    powerUnit.getDefaultNumberOfDecimalsAccuracy(),
                    withoutInitialValue);
        } else {
            doubleTextField = new DoubleTextField(
                    value,
                    -30.0,
                    60.0,
                    powerUnit.getDefaultNumberOfDecimalsAccuracy(),
                    withoutInitialValue);
        }
        return doubleTextField;
    }

    /**
     * Converts the radio's transmit power into powerUnit and rounds it via PowerUnit; the unit is
     * passed both as receiver and as argument.
     */
    public static double getRoundedTxPowerDoubleValue(SimulatedRadio<?, ?> radio, PowerUnit powerUnit) {
        return powerUnit.getRoundedTxPowerUnitValue(powerUnit, radio.getTransmitPower());
    }

    public static Label createHeightUnitLabel(LengthUnitSetting lengthUnitSettings) {
        return new Label(lengthUnitSettings.getLengthUnit().getAbbrev());
    }

    /**
     * Height fields allow one decimal place, e.g. 2.5.
     */
    public static DoubleTextField createHeightTextField(double value, LengthUnitSetting lengthUnitSettings) {
        return new DoubleTextField(
                value,
                ANTENNA_HEIGHT_MIN_VALUE,
                ANTENNA_HEIGHT_MAX_VALUE,
                1,
                false);
    }

    public static DoubleTextField createHeightTextFieldWithNoInitialValue() {
        return new DoubleTextField(
                Double.NaN,
                ANTENNA_HEIGHT_MIN_VALUE,
                ANTENNA_HEIGHT_MAX_VALUE,
                1,
                true);
    }

    /**
     * Unrounded height in the selected length unit; updateAntennaHeight compares against this
     * value.
     */
    public static double getAntennaHeightDoubleValue(SimulatedRadio<?, ?> radio, LengthUnitSetting lengthUnitSetting) {
        return lengthUnitSetting.getLengthUnit().getLengthUnitValue(
                lengthUnitSetting.getLengthUnit(),
                radio.getAntennaHeight());
    }

    /**
     * Same conversion as getAntennaHeightDoubleValue but rounded by the length unit.
     */
    public static double getRoundedAntennaHeightDoubleValue(SimulatedRadio<?, ?> radio, LengthUnitSetting lengthUnitSetting) {
        return lengthUnitSetting.getLengthUnit().getRoundedLengthUnitValue(
                lengthUnitSetting.getLengthUnit(),
                radio.getAntennaHeight());
    }

    /**
     * Returns a formula line, a blank line, then the numbers, e.g. a 20 dBm radio shows its power,
     * plus its gain in dBi, equals its EIRP.
     */
    public static String createEIRPTooltipString(SimulatedRadio<?, ?> radio, PowerUnit powerUnit) {
        String radioTxPower;
        // Only the transmit power follows the selected unit: milliwatts with one decimal, anything
        // else in dBm format.
        if (powerUnit.equals(PowerUnit.MILLIWATTS)) {
            radioTxPower = radio.getTransmitPower().toMilliWattStringOneDecimalAccuracy();
        } else {
            radioTxPower = radio.getTransmitPower().toDbmFormat();
        }
        // Gain is the antenna type's maximum gain for regulatory EIRP calculation, labelled in
        // dBi.
        String radioGain = Double.toString(radio.getAntennaType().getMaximumGainForRegulatoryDomainEIRPCalculation()) + " " + Messages.getString("TransmitPowerViewController.DecibelIsotropic");
        // EIRP is computed from the dBm value, so it is always shown in dBm even when power is
        // displayed in milliwatts.
        String radioEIRP = TransmitPowerController.calculateEIRP(radio.getTransmitPower().dBmValue(), radio.getAntennaType()) + " " + Messages.getString("DefaultUnitFormat.DBm");
        return Messages.getString("TransmitPowerViewController.RadioTxPowerText") + " + " +
                Messages.getString("TransmitPowerViewController.AntennaGainText") + " = " +
                Messages.getString("TransmitPowerViewController.EIRPText") + "\n\n" +
                radioTxPower + " + " + radioGain + " = " + radioEIRP;
    }

    /**
     * Callers pass the Length already in its unit; linking on the owner decides whether one radio
     * or all of the owner's radios change.
     */
    public static void setAntennaHeight(Radio radio, Length value) {
        if (radio.getOwner() != null && radio.getOwner().isAntennasLinked()) {
            // When antennas are linked, every simulated radio of the owner receives the same
            // height.
            radio.getOwner().getSimulatedRadios().forEach(radioInAp -> radioInAp.setAntennaHeight(value));
        } else {
            ((SimulatedRadio) radio).setAntennaHeight(value);
        }
    }

    /**
     * Records a command only when the entered value differs from the current unrounded height;
     * metres and feet each build their Length with the matching factory.
     */
    public static void updateAntennaHeight(SimulatedRadio<?, ?> radio, CommandHistory commandHistory,
                                           LengthUnitSetting lengthUnitSetting, double value) {
        if (lengthUnitSetting.getLengthUnit().equals(LengthUnit.METERS)) {
            if (getAntennaHeightDoubleValue(radio, lengthUnitSetting) != value) {
                try {
                    // The lambda runs inside the command, so the change goes through
                    // CommandHistory; a CommandException is rethrown unchecked.
                    Runnable runOperation = () -> setAntennaHeight(radio, Length.metres(value));
                    commandHistory.executeAndRecord(new AtomicOperationCommand(runOperation));
                } catch (CommandException ex) {
                    throw new RuntimeException("Programming error", ex);
                }
            }
        } else if (lengthUnitSetting.getLengthUnit().equals(LengthUnit.FEET)) {
            if (getAntennaHeightDoubleValue(radio, lengthUnitSetting) != value) {
                try {
                    Runnable runOperation = () -> setAntennaHeight(radio, Length.feets(value));
                    commandHistory.executeAndRecord(new AtomicOperationCommand(runOperation));
                } catch (CommandException ex) {
                    throw new RuntimeException("Programming error", ex);
                }
            }
        }
    }

    /**
     * Compares against the rounded current power, so re-entering the displayed value, e.g. 17.0
     * when the radio shows 17.0 dBm, records nothing.
     */
    public static void updateTxPowerFromDoubleTextField(SimulatedRadio<?, ?> radio, CommandHistory commandHistory,
                                                        PowerUnitSetting powerUnitSetting, double value) {
        if (getRoundedTxPowerDoubleValue(radio, powerUnitSetting.getPowerUnit()) != value) {
            Power power;
            if (powerUnitSetting.getPowerUnit().equals(PowerUnit.MILLIWATTS)) {
                power = Power.milliWatts(value);
            } else {
                power = Power.dBm(value);
            }
            Runnable runOperation;
            // A milliwatt value of exactly 0 disables the radio instead of setting a zero power;
            // the stored transmit power is left unchanged.
            if (powerUnitSetting.getPowerUnit().equals(PowerUnit.MILLIWATTS) && value == 0.0) {
                runOperation = () -> radio.setRadioEnabled(false);
            } else {
                runOperation = () -> radio.setTransmitPower(power);
            }
            try {
                commandHistory.executeAndRecord(new AtomicOperationCommand(runOperation));
            } catch (CommandException ex) {
                throw new RuntimeException("Programming error", ex);
            }
        }
    }

    /**
     * An empty Optional leaves the text unset; the fixed preferred width of 275 and wrapping make
     * long text break onto several lines.
     */
    public static Tooltip createWrapTextTooltip(Optional<String> text) {
        Tooltip tooltip = new Tooltip();
        text.ifPresent(tooltip::setText);
        tooltip.setPrefWidth(275.0);
        tooltip.setWrapText(true);
        return tooltip;
    }

    /**
     * The mounting is stored as user data so a selected button can be mapped back to its
     * AntennaType.Mounting.
     */
    public static RadioButton createMountingRadioButton(AntennaType.Mounting mounting) {
        RadioButton radioButton = new RadioButton(mounting.toString());
        radioButton.setUserData(mounting);
        // Swapping the radio-button style class for toggle-button makes the radio button render as
        // a toggle.
        radioButton.getStyleClass().remove("radio-button");
        radioButton.getStyleClass().add("toggle-button");
        // Corner radii are top-left, top-right, bottom-right, bottom-left: ceiling rounds the left
        // corners, wall none, floor the right, so the three form one segmented strip.
        if (mounting.equals(AntennaType.Mounting.CEILING)) {
            radioButton.getStyleClass().add("heatmap-toggle-button");
            radioButton.setStyle("-fx-background-radius: 3 0 0 3;");
        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            radioButton.getStyleClass().add("heatmap-toggle-middle-button");
            radioButton.setStyle("-fx-background-radius: 0 0 0 0;");
        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            radioButton.getStyleClass().add("heatmap-toggle-button");
            radioButton.setStyle("-fx-background-radius: 0 3 3 0;");
        }
        return radioButton;
    }

    /**
     * Wi-Fi radios take a zero-based index shown one-based, e.g. index 0 gives the radio name
     * followed by 1; Bluetooth radios ignore the index.
     */
    public static Label createRadioIndexLabel(int index, boolean isBluetoothRadio) {
        Label label;
        if (isBluetoothRadio) {
            label = new Label("Bluetooth");
        } else {
            label = new Label(Messages.getString("EditRadioPopupMenu.RadioName") + " " + (index + 1));
        }
        label.setStyle("-fx-font-weight: bold;");
        return label;
    }

    public static Label createBandChannelLabel() {
        return new Label(Messages.getString("WlanBandEditor.BandLabel") + " & " + Messages.getString("ChannelEditor.ChannelLabel"));
    }

    public static Label createAntennaLabel() {
        return new Label(Messages.getString("AntennaTypeEditor.AntennaLabel"));
    }

    public static Label createSpatialStreamsLabel() {
        return new Label(Messages.getString("RadioEditView.SupportedSpatialStreamsLabel"));
    }

    public static Label createShortGuardIntervalLabel() {
        return new Label(Messages.getString("RadioEditView.ShortGuardIntervalCheckBox"));
    }

    public static Label createAPModelLabel() {
        return new Label(Messages.getString("DefaultQuickSelectView.apModelLabel"));
    }

    public static Label createMountingLabel() {
        return new Label(Messages.getString("AccessPointEditView.Mounting"));
    }

    public static Label createTiltLabel() {
        return new Label(Messages.getString("RadioEditView.TiltAngle"));
    }

    public static Label createLinkAntennasLabel() {
        return new Label(Messages.getString("LinkAntennasAction.GroupOnMapView"));
    }

    public static String getLinkAntennasTooltipText() {
        return Messages.getString("SimulatedRadioHelper.LinkedAntennasToolTip");
    }

    public static Label createTagsLabel() {
        Label tagsLabel = new Label(Messages.getString("AccessPointEditView.Tags"));
        // Aligns the label to the top of its GridPane cell.
        GridPane.setValignment(tagsLabel, VPos.TOP);
        return tagsLabel;
    }

    public static Label createAPColorLabel() {
        return new Label(Messages.getString("Color.Color"));
    }
}
