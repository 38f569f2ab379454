/*
 * Builds the labels, numeric text fields, tooltips and mounting buttons shared by the
 * simulated-radio editing views, and applies edits from those controls back to simulated Wi-Fi and
 * Bluetooth radios. Readers such as getRoundedTxPowerDoubleValue and getAntennaHeightDoubleValue
 * turn the radio's stored values into the displayed unit. The update methods compare that
 * displayed value with what the user typed, and on a difference they run the change through the
 * supplied CommandHistory as one AtomicOperationCommand. Enabling a radio always ends with a
 * transmit power check through ChangeRadioStateAction.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController;
import com.sellenia.sitesurvey.ui.accesspoint.action.ChangeRadioStateAction;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.Optional;

import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

/**
 * Helper methods for reusable view items related to simulated radios.
 */
public class SimulatedRadioHelper {

  /**
   * Bounds given to every antenna height text field, in whatever length unit the field shows
   * (metres or feet), so 0 to 1000 feet is a different physical range than 0 to 1000 metres.
   */
  public static final int ANTENNA_HEIGHT_MIN_VALUE = 0;
  public static final int ANTENNA_HEIGHT_MAX_VALUE = 1000;

  /**
   * When enabling, the band is derived from the channel number. If that band is known and differs
   * from the band of the current antenna, the antenna is first replaced by the radio's default
   * antenna for the new band, so the antenna matches the band the radio moves to. An unknown band
   * keeps the current antenna.
   */
  public static void setBandChannelWithAntennaAndTxPowerValidityCheck(SimulatedWifiRadio wifiRadio,
                                                                       BandChannel bandChannel,
                                                                       boolean enableRadio,
                                                                       PowerUnitSetting powerUnitSetting) {
    if (enableRadio) {
      FrequencyBand frequencyBand = FrequencyBand.forChannel(bandChannel.getChannel());
      if (frequencyBand.isKnown() && !frequencyBand.equals(wifiRadio.getAntennaType().getFrequencyBand())) {
        wifiRadio.setAntenna(wifiRadio.getDefaultAntennaType(frequencyBand));
      }
      wifiRadio.setBandChannel(bandChannel);
      wifiRadio.setRadioEnabled(true);
      // Runs only after the radio is enabled, so the power check sees the new channel and antenna.
      ChangeRadioStateAction.checkTxPowerWhenRadioIsEnabled(wifiRadio, powerUnitSetting);
    } else {
      // Disabling leaves the band channel and antenna as they were; the bandChannel argument is
      // ignored on this path.
      wifiRadio.setRadioEnabled(false);
    }
  }

  /**
   * Same enable and disable pattern as the Wi-Fi variant, without any band or antenna handling.
   */
  public static void setEnabledStateFor(SimulatedBleRadio bleRadio, boolean enabled, PowerUnitSetting powerUnitSetting) {
    if (enabled) {
      bleRadio.setRadioEnabled(true);
      ChangeRadioStateAction.checkTxPowerWhenRadioIsEnabled(bleRadio, powerUnitSetting);
    } else {
      bleRadio.setRadioEnabled(false);
    }
  }

  /**
   * The colon is appended after the localized text, so "Height" with colon true becomes "Height:".
   */
  public static Label createAntennaHeightLabel(boolean colon) {
    String antennaHeight = Messages.getString("SimulatedRadioController.AntennaHeight");
    if (colon) {
      antennaHeight += ":";
    }
    return UIUtil.createWrappingLabel(antennaHeight);
  }

  /**
   * Creates Label containing "Tx power" text.
   */
  public static Label createTxPowerLabel(boolean colon) {
    String power = Messages.getString("SimulatedRadioController.Power");
    if (colon) {
      power += ":";
    }
    return UIUtil.createWrappingLabel(power);
  }

  /**
   * Creates Label containing unit name "dBm" or "mW".
   */
  public static Label createTxPowerUnitLabel(PowerUnitSetting powerUnitSetting) {
      return UIUtil.createWrappingLabel(powerUnitSetting.getTxPowerUnit().getName());
  }

  /**
   * Creates DoubleTextField containing the tx power value with corresponding unit.
   */
  public static DoubleTextField createTxPowerTextField(SimulatedRadio<?, ?> simulatedRadio, PowerUnit powerUnit) {
    // Prefills the field with the radio's current power, already rounded to the unit's default
    // number of decimals.
    return createTxPowerTextField(getRoundedTxPowerDoubleValue(simulatedRadio, powerUnit), powerUnit, false);
  }

  /**
   * Creates an empty DoubleTextField with range to edit tx power value.
   */
  public static DoubleTextField createTxPowerTextFieldWithoutInitialValue(PowerUnit powerUnit) {
    // NaN is only a placeholder value here; the true flag asks DoubleTextField to start empty.
    return createTxPowerTextField(Double.NaN, powerUnit, true);
  }

  /**
   * Creates DoubleTextField containing the tx power value with corresponding unit.
   */
  public static DoubleTextField createTxPowerTextField(double value, PowerUnit powerUnit, boolean createEmptyDoubleTextField) {
    DoubleTextField doubleTextField;

    // Milliwatt fields accept 0 to 1,000,000; any other unit falls to the dBm range of -30 to 60.
    // Both use the unit's default decimal count.
    if (powerUnit.equals(PowerUnit.MILLIWATTS)) {
      doubleTextField = new DoubleTextField(value,
              0,
              1000000,
              powerUnit.getDefaultNumberOfDecimalsAccuracy(),
              createEmptyDoubleTextField);
     }
    else {
      doubleTextField = new DoubleTextField(value,
              -30,
              60,
              powerUnit.getDefaultNumberOfDecimalsAccuracy(),
              createEmptyDoubleTextField);
    }

    JavaFXStyle.styleTextField(doubleTextField, true, true);
    return doubleTextField;
  }

  /**
   * Gets tx power value rounded including number of decimals to a readable double value.
   */
  public static double getRoundedTxPowerDoubleValue(SimulatedRadio<?, ?> simulatedRadio, PowerUnit powerUnitSetting) {
    // The same unit is passed both as the receiver and as the argument that selects the target
    // unit.
    return powerUnitSetting.getRoundedTxPowerUnitValue(powerUnitSetting, simulatedRadio.getTransmitPower());
  }

  /**
   * Creates Label containing antenna height unit "m" or "ft".
   */
  public static Label createHeightUnitLabel(LengthUnitSetting lengthUnitSetting) {
    // Shows the unit abbreviation from the current length setting, which is the unit the height
    // fields are read in.
    return UIUtil.createWrappingLabel(lengthUnitSetting.getLengthUnit().getAbbrev());
  }

  /**
   * Creates DoubleTextField containing the antenna height value with meters or feet.
   */
  public static DoubleTextField createHeightTextField(double antennaHeightDoubleValue, LengthUnitSetting lengthUnitSetting) {
    return createHeightTextField(antennaHeightDoubleValue,false);
  }

  /**
   * Creates an empty DoubleTextField with range 0 - 1000 (from UI point of view) to edit antenna height.
   */
  public static DoubleTextField createHeightTextFieldWithNoInitialValue() {
    // NaN is only a placeholder; the true flag makes the field start empty while keeping the 0 to
    // 1000 range.
    return createHeightTextField(Double.NaN, true);
  }

  /**
   * Creates DoubleTextField containing the antenna height value .
   */
  private static DoubleTextField createHeightTextField(double heightDoubleValue, boolean createEmptyTextField) {
    // Height fields always allow one decimal, whatever the length unit.
    DoubleTextField doubleTextField = new DoubleTextField(heightDoubleValue,
            ANTENNA_HEIGHT_MIN_VALUE,
            ANTENNA_HEIGHT_MAX_VALUE,
            1,
            createEmptyTextField);
      JavaFXStyle.styleTextField(doubleTextField, true, true);
      return doubleTextField;
  }

  /**
   * Gets antenna height value as double (not rounded with number of decimal accuracy value).
   */
  public static double getAntennaHeightDoubleValue(SimulatedRadio<?, ?> simulatedRadio, LengthUnitSetting lengthUnitSetting) {
    // Converts the stored height into the selected unit without rounding; updateAntennaHeight
    // compares against this value.
    return lengthUnitSetting.getLengthUnit().getLengthUnitValue(
            lengthUnitSetting.getLengthUnit(),
            simulatedRadio.getAntennaHeight());
  }

  /**
   * Gets antenna height value rounded with number of decimal accuracy value.
   */
  public static double getRoundedAntennaHeightDoubleValue(SimulatedRadio<?, ?> simulatedRadio,
                                                           LengthUnitSetting lengthUnitSetting) {
    // Same conversion as getAntennaHeightDoubleValue, but rounded to the unit's decimal accuracy
    // for display.
    return lengthUnitSetting.getLengthUnit().getRoundedLengthUnitValue(
            lengthUnitSetting.getLengthUnit(),
            simulatedRadio.getAntennaHeight());
  }

  /**
   * Builds a two-part tooltip: a line of localized term names ("power + gain = EIRP"), a blank
   * line, then the same sum with this radio's numbers. Power is shown in milliwatts with one
   * decimal when that unit is selected, otherwise in dBm.
   */
  public static String createEIRPTooltipString(SimulatedRadio<?, ?> simulatedRadio, PowerUnit powerUnit) {

    String power;
    if (powerUnit.equals(PowerUnit.MILLIWATTS)) {
      power = simulatedRadio.getTransmitPower().toMilliWattStringOneDecimalAccuracy();
    }
    else {
      power = simulatedRadio.getTransmitPower().toDbmFormat();
    }

    // The gain is printed through Double.toString, so a gain of 3 shows as "3.0" followed by the
    // localized dBi suffix.
    String antennaGain = Double.toString(
            simulatedRadio.getAntennaType().getMaximumGainForRegulatoryDomainEIRPCalculation())
            + " "
            + Messages.getString("TransmitPowerViewController.DecibelIsotropic");

    // EIRP is always computed from the dBm value and shown in dBm, even when the power term is
    // displayed in milliwatts.
    String EIRP = TransmitPowerViewFXController.calculateEIRP(simulatedRadio.getTransmitPower().dBmValue(),
            simulatedRadio.getAntennaType()) + " " + Messages.getString("DefaultUnitFormat.DBm");

    return Messages.getString("TransmitPowerViewController.RadioTxPowerText")
            + " + " + Messages.getString("TransmitPowerViewController.AntennaGainText")
            + " = " + Messages.getString("TransmitPowerViewController.EIRPText") + "\n\n"
            + power
            + " + " + antennaGain
            + " = " + EIRP;
  }

  /**
   * With a non-null owner whose antennas are linked, every simulated radio of that owner gets the
   * same height; otherwise only the given radio changes.
   */
  public static void setAntennaHeight(final Radio radio, Length antennaHeight) {
    if (radio.getOwner() != null && radio.getOwner().isAntennasLinked()) {
      radio.getOwner().getSimulatedRadios().forEach(simulatedRadio -> {simulatedRadio.setAntennaHeight(antennaHeight);});
    } else {
      ((SimulatedRadio)radio).setAntennaHeight(antennaHeight);
    }
  }

  /**
   * Changes antenna height of simulated radio and records the action in a undo/redo stack.
   */
  public static void updateAntennaHeight(SimulatedRadio<?, ?> simulatedRadio,
                                          CommandHistory commandHistory,
                                          LengthUnitSetting lengthUnitSetting,
                                          double antennaHeightInUI) {
    // A change is recorded only when the typed value differs from the radio's current height in
    // the selected unit. The typed number is then read as metres or feet to match that unit, so 10
    // in feet mode becomes a 10 ft length. For any other unit nothing happens.
    if (lengthUnitSetting.getLengthUnit().equals(LengthUnit.METERS)
            && getAntennaHeightDoubleValue(simulatedRadio, lengthUnitSetting) != antennaHeightInUI) {
      try {
        commandHistory.executeAndRecord(new AtomicOperationCommand(
                () -> {setAntennaHeight(simulatedRadio, Length.metres(antennaHeightInUI));}));
      } catch (CommandException e) {
        // CommandException is wrapped in an unchecked exception, so callers in UI handlers need no
        // catch block.
        throw new RuntimeException("Programming error", e);
      }
    }
    else if (lengthUnitSetting.getLengthUnit().equals(LengthUnit.FEET)
            && getAntennaHeightDoubleValue(simulatedRadio, lengthUnitSetting) != antennaHeightInUI) {
      try {
        commandHistory.executeAndRecord(new AtomicOperationCommand(
                () -> {setAntennaHeight(simulatedRadio, Length.feets(antennaHeightInUI));}));
      } catch (CommandException e) {
        throw new RuntimeException("Programming error", e);
      }
    }
  }

  /**
   * Changes tx power of simulated radio and records the action in a undo/redo stack. Depending on selected
   * power unit and double value, tx power is changed or the radio is disabled.
   */
  public static void updateTxPowerFromDoubleTextField(SimulatedRadio<?, ?> simulatedRadio,
                                                    CommandHistory commandHistory,
                                                    PowerUnitSetting powerUnitSetting,
                                                    double txPowerText) {
    // Equal values record nothing, so confirming an unchanged field adds no entry to the command
    // history. The comparison uses the same rounding as the displayed field.
    if (getRoundedTxPowerDoubleValue(simulatedRadio, powerUnitSetting.getTxPowerUnit()) != txPowerText) {
      Power transmitPower;
      if (powerUnitSetting.getTxPowerUnit().equals(PowerUnit.MILLIWATTS)) {
        transmitPower = Power.milliWatts(txPowerText);
      }
      else {
        transmitPower = Power.dBm(txPowerText);
      }

      Runnable action;

      // Zero milliwatts is treated as turning the radio off rather than storing a zero power. A
      // zero typed in dBm mode is a valid 0 dBm power and takes the else branch.
      if (powerUnitSetting.getTxPowerUnit().equals(PowerUnit.MILLIWATTS)
              && txPowerText == 0) {
        action = () -> {simulatedRadio.setRadioEnabled(false);};
      }
      else {
        action = () -> {simulatedRadio.setTransmitPower(transmitPower);};
      }

      try {
        // The chosen action runs inside the command history, so both the disable and the power
        // change are recorded the same way.
        commandHistory.executeAndRecord(new AtomicOperationCommand(action));
      } catch (CommandException e) {
        throw new RuntimeException("Programming error", e);
      }
    }
  }

  /**
   * Creates a wrapping tooltip from optional string. If no string is given the tooltip is empty.
   */
  public static Tooltip createWrapTextTooltip(Optional<String> tooltipText) {
    // An empty Optional leaves the tooltip text unset. The preferred width of 275 with wrapping
    // turns long text into several lines.
    Tooltip tooltip = new Tooltip();
    tooltipText.ifPresent(t -> tooltip.setText(t));
    tooltip.setPrefWidth(275);
    tooltip.setWrapText(true);
    return tooltip;
  }

  /**
   * Creates a radio button to edit the antenna mounting.
   * The radio button is styled like a toggle button and
   * its corners are styled according to the mounting (left, middle or right).
   */
  public static RadioButton createMountingRadioButton(Mounting mounting) {
    RadioButton radioButton = new RadioButton(mounting.toString());
    radioButton.setUserData(mounting);
    // Removing the default radio-button style class drops the radio indicator look, so the
    // toggle-button styling that follows takes over. The mounting stored as user data lets callers
    // get it back from the selected toggle.
    radioButton.getStyleClass().remove("radio-button");
    JavaFXStyle.styleButton(radioButton, false, "toggle-button");
    // Ceiling, wall and floor give left, middle and right rounded corners, so the buttons read as
    // one segmented group. Any other mounting gets no corner class.
    if (mounting.equals(Mounting.CEILING)) {
      radioButton.getStyleClass().add("button-rounded-left");
    } else if (mounting.equals(Mounting.WALL)) {
      radioButton.getStyleClass().add("button-rounded-middle");
    } else if (mounting.equals(Mounting.FLOOR)) {
      radioButton.getStyleClass().add("button-rounded-right");
    }
    return radioButton;
  }

  /**
   * Creates a Bold Label containing the 1 based index of the radio. If bluetooth is true
   * then the label contains "Bluetooth".
   */
  public static Label createRadioIndexLabel(int radioIndex, boolean bluetooth) {
    // The conditional covers the whole concatenation, so Bluetooth radios show only "Bluetooth".
    // Other radios show the localized radio name with the index plus one, so index 0 becomes
    // "<name> 1".
    Label label = UIUtil.createWrappingLabel(bluetooth ? "Bluetooth" : Messages.getString("EditRadioPopupMenu.RadioName")
            + " " + (radioIndex + 1));
    label.setStyle("-fx-font-weight: bold;");
    return label;
  }

  public static Label createBandChannelLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("WlanBandEditor.BandLabel") + " & " + Messages.getString("ChannelEditor.ChannelLabel"));
  }

  public static Label createBandLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("WlanBandEditor.BandLabel"));
  }

  public static Label createChannelLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("ChannelEditor.ChannelLabel"));
  }

  public static Label createAntennaLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("AntennaTypeEditor.AntennaLabel"));
  }

  public static Label createSpatialStreamsLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("RadioEditView.SupportedSpatialStreamsLabel"));
  }

  public static Label createShortGuardIntervalLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("RadioEditView.ShortGuardIntervalCheckBox"));
  }

  public static Label createAPModelLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("DefaultQuickSelectView.apModelLabel"));
  }

  public static Label createMountingLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("AccessPointEditView.Mounting"));
  }

  public static Label createTiltLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("RadioEditView.TiltAngle"));
  }

  public static Label createLinkAntennasLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("LinkAntennasAction.GroupOnMapView"));
  }

  public static String getLinkAntennasTooltipText() {
    return Messages.getString("SimulatedRadioHelper.LinkedAntennasToolTip");
  }

  public static Label createTagsLabel() {
    Label tagsLabel = UIUtil.createWrappingLabel(Messages.getString("AccessPointEditView.Tags"));
    // Aligns the label to the top of its grid cell, so it stays level with the first line of a
    // taller tags control in the same row.
    GridPane.setValignment(tagsLabel, VPos.TOP);
    return tagsLabel;
  }

  public static Label createAPColorLabel() {
    return UIUtil.createWrappingLabel(Messages.getString("Color.Color"));
  }
}
