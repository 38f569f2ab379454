/*
 * Builds the plain-text tooltip for an access point type in a combobox. It starts with a localized
 * title made from the vendor name and model. Each radio type then adds one line, prefixed by a
 * newline and "- ".
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;

import java.text.MessageFormat;

public class AccessPointTypeComboboxTooltipRenderer {

  private static final String BLUETOOTH_RADIO = Messages.getString("Bluetooth.BluetoothRadio");

  public static String createToolTipFX(final AccessPointType ap) {
    // A null type yields an empty tooltip instead of failing.
    if (ap == null) {
      return "";
    }

    final StringBuilder sbFX = new StringBuilder();
    sbFX.append(MessageFormat.format(
        Messages.getString("AccessPointTypeComboboxTooltipRenderer.TitleFormatFX"),
        ap.getVendorName(), ap.getModel()));

    ap.radioTypes().forEach(radioType -> {
      // Bluetooth radios all get the same fixed label; other radios format their band name and
      // their default antenna's name into the localized radio pattern.
      final String radioName = radioType.getRadioTechnology().isBluetooth() ?
                              BLUETOOTH_RADIO :
                              MessageFormat.format(
                                  Messages.getString("AccessPointTypeComboboxTooltipRenderer.RadioFormatFX"),
                                  radioType.getBand().getBandName(),
                                  radioType.getDefaultAntennaType().getName());
      sbFX.append("\n- ");
      sbFX.append(radioName);
    });
    return sbFX.toString();
  }

}
