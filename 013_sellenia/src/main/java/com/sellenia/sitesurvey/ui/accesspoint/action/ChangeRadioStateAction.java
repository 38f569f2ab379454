/*
 * Toggles a single radio on or off, with a label that names the opposite of the radio's current
 * state. The constructor picks one of six localized labels. Bluetooth radios always get the
 * Bluetooth pair, whatever is2Ghz says, and other radios get the 2.4 GHz or 5 GHz pair. The event
 * handler flips the state inside an AtomicOperationCommand recorded quietly in the CommandHistory.
 * When the radio is switched on, checkTxPowerWhenRadioIsEnabled replaces a transmit power that
 * TransmitPowerController treats as disabled with the band's default, in the user's selected power
 * unit.
 */
package com.sellenia.sitesurvey.ui.accesspoint.action;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerController;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ChangeRadioStateAction extends BaseAction {

    private static final long serialVersionUID = 1L;
    private static final String ACTION_NAME_BLUETOOTH_RADIO_DISABLED = Messages.getString("EditRadioPopupMenu.EnableBluetoothRadio");
    private static final String ACTION_NAME_BLUETOOTH_RADIO_ENABLED = Messages.getString("EditRadioPopupMenu.DisableBluetoothRadio");

    private static final String ACTION_NAME_2GHz_RADIO_DISABLED = Messages.getString("EditRadioPopupMenu.Enable2.4GHzRadio");
    private static final String ACTION_NAME_2GHz_RADIO_ENABLED = Messages.getString("EditRadioPopupMenu.Disable2.4GHzRadio");

    private static final String ACTION_NAME_5GHz_RADIO_DISABLED = Messages.getString("EditRadioPopupMenu.Enable5GHzRadio");
    private static final String ACTION_NAME_5GHz_RADIO_ENABLED = Messages.getString("EditRadioPopupMenu.Disable5GHzRadio");

    final SimulatedRadio<?, ?> radio;
    private final CommandHistory commandExecutor;
    final PowerUnitSetting txPowerUnitSelection;

    public ChangeRadioStateAction(final SimulatedRadio<?, ?> radio, CommandHistory commandExecutor, boolean is2Ghz, PowerUnitSetting txPowerUnitSelection) {
        // Example: a non-Bluetooth radio, with is2Ghz false and currently enabled, gets
        // ACTION_NAME_5GHz_RADIO_ENABLED, whose key is the disable-5 GHz text. The label is set
        // only here, so this class does not refresh it when the state later changes.
        super(radio.isBluetooth() ? radio.isRadioEnabled() ? ACTION_NAME_BLUETOOTH_RADIO_ENABLED : ACTION_NAME_BLUETOOTH_RADIO_DISABLED :
            is2Ghz ? radio.isRadioEnabled() ? ACTION_NAME_2GHz_RADIO_ENABLED : ACTION_NAME_2GHz_RADIO_DISABLED :
                radio.isRadioEnabled() ? ACTION_NAME_5GHz_RADIO_ENABLED : ACTION_NAME_5GHz_RADIO_DISABLED);

        this.radio = radio;
        this.commandExecutor = commandExecutor;
        this.txPowerUnitSelection = txPowerUnitSelection;
    }


    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event builds a fresh command that reads the radio's state when it runs, so the
        // command toggles whatever the state is then.
        return (event -> commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {

                final boolean newRadioEnabledState = !radio.isRadioEnabled();
                radio.setRadioEnabled(newRadioEnabledState);

                // Power is checked only on the off-to-on transition; switching off leaves the
                // stored power untouched.
                if (newRadioEnabledState)
                    checkTxPowerWhenRadioIsEnabled(radio, txPowerUnitSelection);

                // For Bluetooth radios the owner's updateRadios runs after the state and power
                // changes, so it sees both.
                if (radio.isBluetooth())
                    radio.getOwner().updateRadios();
            }
        })));
    }

    /**
     * Leaves the radio unchanged when it has no transmit power, or when the setting's unit is
     * neither DBMS nor MILLIWATTS.
     */
    public static void checkTxPowerWhenRadioIsEnabled(SimulatedRadio<?, ?> radio, PowerUnitSetting powerUnitSetting) {
        final PowerUnit powerUnit = powerUnitSetting.getPowerUnit();
        final Power power = radio.getTransmitPower();
        if (power == null)
            return;

        // Both values are computed up front, but only the one matching the chosen unit is passed
        // to isDisabledPower.
        final double dbmValue = power.dBmValue();
        final double mwValue = power.toMilliWatts();
        final FrequencyBand frequencyBand = radio.calculateFrequencyBandForRadio();

        // In DBMS mode, a dBm value that counts as disabled is replaced by the band's default dBm.
        // In MILLIWATTS mode this branch is skipped, mwValue is tested instead, and the default is
        // set through Power.milliWatts.
        if (powerUnitSetting.getPowerUnit().equals(PowerUnit.DBMS) && TransmitPowerController.isDisabledPower(powerUnit, power, dbmValue)) {
            radio.setTransmitPower(Power.dBm(TransmitPowerController.getDefaultTransmissionPowerDBM(frequencyBand)));
        }
        else if (powerUnitSetting.getPowerUnit().equals(PowerUnit.MILLIWATTS) && TransmitPowerController.isDisabledPower(powerUnit, power, mwValue)) {
            radio.setTransmitPower(Power.milliWatts(TransmitPowerController.getDefaultTransmissionPowerMW(frequencyBand)));
        }
    }

}
