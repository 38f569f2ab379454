/*
 * Builds a popup-menu action that flips one radio between enabled and disabled. Its label is fixed
 * when the action is built, taken from the Bluetooth strings or from per-band maps keyed by the
 * band passed in. When fired, the handler reads the radio's state at that moment, so the toggle
 * follows the actual state even if the label no longer matches it. Switching a radio on also runs
 * the transmit-power check. That check replaces a power value the transmit-power view treats as
 * disabled with the band's default, in the user's chosen unit.
 */
package com.sellenia.sitesurvey.ui.accesspoint.action;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerConstants;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.PowerUnitSetting;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ChangeRadioStateAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    private static final String ACTION_NAME_BLUETOOTH_RADIO_DISABLED = Messages
            .getString("EditRadioPopupMenu.EnableBluetoothRadio");
    private static final String ACTION_NAME_BLUETOOTH_RADIO_ENABLED = Messages
            .getString("EditRadioPopupMenu.DisableBluetoothRadio");
    private static final String ACTION_NAME_2GHz_RADIO_DISABLED= Messages
            .getString("EditRadioPopupMenu.Enable2.4GHzRadio");
    private static final String ACTION_NAME_2GHz_RADIO_ENABLED = Messages
            .getString("EditRadioPopupMenu.Disable2.4GHzRadio");
    private static final String ACTION_NAME_5GHz_RADIO_DISABLED = Messages
            .getString("EditRadioPopupMenu.Enable5GHzRadio");
    private static final String ACTION_NAME_5GHz_RADIO_ENABLED = Messages
            .getString("EditRadioPopupMenu.Disable5GHzRadio");
    private static final String ACTION_NAME_6GHz_RADIO_DISABLED = Messages
            .getString("EditRadioPopupMenu.Enable6GHzRadio");
    private static final String ACTION_NAME_6GHz_RADIO_ENABLED = Messages
            .getString("EditRadioPopupMenu.Disable6GHzRadio");
    /**
     * Labels for a radio that is currently off, offered as the enable action; only the 2.4, 5 and
     * 6 GHz bands are keyed, so get returns null for any other band.
     */
    private static final Map<FrequencyBand, String> disabledActionLabelMap = ImmutableMap.of(FrequencyBand.TWO, ACTION_NAME_2GHz_RADIO_DISABLED,
            FrequencyBand.FIVE, ACTION_NAME_5GHz_RADIO_DISABLED, FrequencyBand.SIX, ACTION_NAME_6GHz_RADIO_DISABLED);
    /**
     * Labels for a radio that is currently on, offered as the disable action, keyed by the same
     * three bands.
     */
    private static final Map<FrequencyBand, String> enabledActionLabelMap = ImmutableMap.of(FrequencyBand.TWO, ACTION_NAME_2GHz_RADIO_ENABLED,
            FrequencyBand.FIVE, ACTION_NAME_5GHz_RADIO_ENABLED, FrequencyBand.SIX, ACTION_NAME_6GHz_RADIO_ENABLED);
    final SimulatedRadio<?, ?> radio;
    private final CommandHistory commandExecutor;
    /**
     * The user's transmit-power unit, read only when the handler switches the radio on.
     */
    final PowerUnitSetting txPowerUnitSelection;

    /**
     * Toggles the enabled state of the given radio.
     */
    public ChangeRadioStateAction(SimulatedRadio<?, ?> radio, CommandHistory commandExecutor, FrequencyBand band, PowerUnitSetting txPowerUnitSelection) {
        // Bluetooth radios ignore the band; for other radios the label names the opposite of the
        // current state, e.g. an enabled 5 GHz radio gets the Disable 5 GHz text.
        super(radio.isBluetooth()
                ? radio.isRadioEnabled() ? ACTION_NAME_BLUETOOTH_RADIO_ENABLED : ACTION_NAME_BLUETOOTH_RADIO_DISABLED
                : radio.isRadioEnabled() ? enabledActionLabelMap.get(band) : disabledActionLabelMap.get(band));
        this.radio = radio;
        this.commandExecutor = commandExecutor;
        this.txPowerUnitSelection = txPowerUnitSelection;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent e) -> {
            // The state change and any power reset run inside one AtomicOperationCommand, so they
            // reach the command history as a single step.
            commandExecutor.executeQuietly(new AtomicOperationCommand(new Runnable() {

                @Override
                public void run() {
                    if (radio.isRadioEnabled()) {
                        radio.setRadioEnabled(false);
                    } else {
                        radio.setRadioEnabled(true);
                        // The power check follows enabling only; switching a radio off leaves its
                        // stored power unchanged.
                        checkTxPowerWhenRadioIsEnabled(radio, txPowerUnitSelection);
                    }
                }
            }));
        };
    }

    /**
     * Public and static so other callers can apply the same check; the band used here is derived
     * from the radio itself, not the band given to the constructor.
     */
    public static void checkTxPowerWhenRadioIsEnabled(SimulatedRadio<?, ?> radio, PowerUnitSetting powerUnitSetting) {
        PowerUnit unit = powerUnitSetting.getTxPowerUnit();
        Power currentTxPower = radio.getTransmitPower();
        // A radio with no stored power has nothing to validate and is left as it is.
        if (currentTxPower == null) {
            return;
        }
        // Both representations are computed up front, because which one is tested depends on the
        // selected unit.
        double dbmValue = currentTxPower.dBmValue();
        double mw = currentTxPower.toMilliWatts();
        FrequencyBand band = radio.calculateFrequencyBandForRadio();

        // The value passed to isDisabledPower is expressed in the selected unit; for any unit
        // other than dBm or milliwatts, neither branch matches and the power stays as it was.
        if (powerUnitSetting.getTxPowerUnit().equals(PowerUnit.DBMS) && TransmitPowerViewFXController.isDisabledPower(unit, currentTxPower, dbmValue)) {
            // TX power is disabled obsolete value -> reset to default power for current frequency band
            radio.setTransmitPower(Power.dBm(TransmitPowerConstants.getDefaultTransmitPowerDBM(band)));
        } else if (powerUnitSetting.getTxPowerUnit().equals(PowerUnit.MILLIWATTS) && TransmitPowerViewFXController.isDisabledPower(unit, currentTxPower, mw)) {
            // The reset keeps the user's unit: a milliwatt default is written when milliwatts are
            // selected, and a dBm default in the branch above.
            radio.setTransmitPower(Power.milliWatts(TransmitPowerConstants.getDefaultTransmitPowerMW(band)));
        }
    }
}
