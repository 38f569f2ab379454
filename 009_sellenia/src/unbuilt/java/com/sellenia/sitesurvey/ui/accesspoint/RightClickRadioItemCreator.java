/*
 * Builds the action that toggles a radio's enabled state, first working out which frequency band
 * the radio belongs to and then passing that band along with the command history and the power
 * unit setting.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.action.ChangeRadioStateAction;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.wifi.FrequencyBand;

public class RightClickRadioItemCreator {

    private final CommandHistory commandExecutor;
    private final PowerUnitSetting txPowerUnitSelection;

    public RightClickRadioItemCreator(CommandHistory commandExecutor, PowerUnitSetting txPowerUnitSelection) {
        this.commandExecutor = commandExecutor;
        this.txPowerUnitSelection = txPowerUnitSelection;
    }

    public ChangeRadioStateAction createRadioEnabledStateChangeAction(Radio radio) {
        // Callers must pass a SimulatedRadio; both casts throw ClassCastException for any other
        // Radio.
        FrequencyBand frequencyBand = getRadioFrequencyBand((SimulatedRadio<?, ?>) radio);
        return new ChangeRadioStateAction((SimulatedRadio<?, ?>) radio, commandExecutor, frequencyBand, txPowerUnitSelection);
    }

    /**
     * Tries sources in order: a known antenna band wins, then a WLAN radio's channel mapped
     * through FrequencyBand.forChannel, then TWO for a Bluetooth radio. A null radio, antenna type
     * or antenna band, a WLAN radio with no channel or an unmapped channel, or a radio that is
     * neither WLAN nor Bluetooth all end at UNKNOWN.
     */
    private static FrequencyBand getRadioFrequencyBand(SimulatedRadio<?, ?> radio) {
        if (radio != null && radio.getAntennaType() != null && radio.getAntennaType().getFrequencyBand() != null) {
            if (radio.getAntennaType().getFrequencyBand().isKnown()) {
                return radio.getAntennaType().getFrequencyBand();
            }
            if (radio.isWlanRadio()) {
                WifiRadio wlanRadio = (WifiRadio) radio;
                if (wlanRadio.getChannel() != null) {
                    FrequencyBand frequencyBand = FrequencyBand.forChannel(wlanRadio.getChannel());
                    if (frequencyBand != null) {
                        return frequencyBand;
                    }
                }
            } else if (radio.isBluetooth()){
                // Bluetooth radios have no channel here; they are placed on the 2.4 GHz band
                return FrequencyBand.TWO;
            }
        }
        return FrequencyBand.UNKNOWN;
    }
}
