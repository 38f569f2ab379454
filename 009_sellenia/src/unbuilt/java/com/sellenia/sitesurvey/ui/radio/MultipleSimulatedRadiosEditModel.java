/*
 * Holds the shared state of several simulated radios of one access point so that they can be
 * edited together. The constructor reads every radio and stores, for each setting, the value they
 * all share, or an empty value when they differ or the setting does not apply. The UI reads these
 * cached values to show either a common value or a mixed state. Most update methods write a new
 * value to every radio inside apEditModel.runAtomic through runAtomicForRadios. The model counts
 * as BLE when its first radio is Bluetooth, and the Wi-Fi paths cast each radio to
 * SimulatedWifiRadio. The update methods here do not recompute the cached values.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.ApCouplingType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.ui.accesspoint.MultipleAccessPointsEditModel;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javafx.util.Pair;

public class MultipleSimulatedRadiosEditModel {

    /**
     * The two unit settings turn the UI's plain doubles into Length and Power values and back, and
     * the regulatory domain limits which channels may be offered.
     */
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    /**
     * Owns mounting, tilt, linked-antenna state and the atomic runs that all batch updates go
     * through.
     */
    private final MultipleAccessPointsEditModel apEditModel;
    /**
     * Must not be empty, because the constructor and several find methods read index 0.
     */
    private final List<SimulatedRadio<?, ?>> radios;
    private final boolean isBLERadioEditModel;
    /**
     * Read only by isSettingsDisabledByLinkedAntennas, where any index above 0 counts as a
     * secondary radio model.
     */
    private final int accessPointIndex;

    // Values / state
    private Optional<Double> txPowerValue;
    /**
     * Each Optional holds the value every radio shares, and is empty when the radios differ or,
     * for the Wi-Fi-only settings, when this is a BLE model.
     */
    private Optional<Double> heightValue;
    private Optional<Double> tiltAngleValue;
    private Optional<RadioBandChannelState> bandChannelValue;
    private Optional<ChannelSet> noBandSelectionChannelSet;
    private Optional<Boolean> shortGuardIntervalValue;
    private OptionalInt spatialStreamsValue;
    private Optional<AntennaType> antennaValue;
    /**
     * Not an Optional: a mixed or missing mounting shows up as Mounting.UNKNOWN, which the tilt
     * view and hasCommonMultipleSelectionsPresent test for.
     */
    private Mounting mountingValue;

    public MultipleSimulatedRadiosEditModel(List<AntennaType> antennas, LengthUnitSetting lengthUnitSelection,
            PowerUnitSetting txPowerUnitSelection, RegulatoryDomainSelection regulatoryDomainSelection,
            List<SimulatedRadio<?, ?>> radios, int accessPointIndex, MultipleAccessPointsEditModel apEditModel) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.apEditModel = apEditModel;
        this.radios = radios;
        // Only the first radio's technology decides the model type, so the list is expected to
        // hold radios of a single technology.
        this.isBLERadioEditModel = radios.get(0).getRadioTechnology().isBluetooth();
        this.accessPointIndex = accessPointIndex;

        // Has to run after every field above is assigned, because the find methods read radios,
        // the unit settings and the regulatory domain.
        resetModel();
    }

    private void resetModel() {
        resetAntennaType();
        resetMounting();
        resetTilt();
        resetBandChannel();
        resetPower();
        resetApHeight();
        resetSpatialStreams();
        resetShortGuardInterval();
    }

    // Antenna type
    public void resetAntennaType() {
        // The only public reset; the other cached values are computed only through resetModel in
        // the constructor.
        this.antennaValue = findAntennaType();
    }

    private Optional<AntennaType> findAntennaType() {
        if (allRadiosHaveSameAntennaType()) {
            return Optional.of(radios.get(0).getAntennaType());
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSameAntennaType() {
        // Relies on AntennaType equality: antennas A, A and B give a distinct count of 2, so the
        // result is empty.
        return radios.stream()
                .map(radio -> radio.getAntennaType())
                .distinct()
                .count() == 1;
    }

    // Mounting
    private void resetMounting() {
        // Mounting is taken from the access point edit model, not from the radios.
        this.mountingValue = apEditModel.getMounting();
    }

    // Tilt angle
    private void resetTilt() {
        this.tiltAngleValue = findTiltAngleValue();
    }

    private Optional<Double> findTiltAngleValue() {
        if (allRadiosHaveSameTiltAngle()) {
            // The tilt is compared without the mounting offset, so radios with different mountings
            // can still share a tilt value.
            return Optional.of(radios.get(0).getAntennaTiltWithoutMountingOffset());
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSameTiltAngle() {
        return radios.stream()
                .map(radio -> radio.getAntennaTiltWithoutMountingOffset())
                .distinct()
                .count() == 1;
    }

    // Band channel
    private void resetBandChannel() {
        this.noBandSelectionChannelSet = findNoBandSelectionChannelSet();
        this.bandChannelValue = findBandChannel();
    }

    // TX Power
    private void resetPower() {
        this.txPowerValue = findTxPowerValue();
    }

    // Height
    private void resetApHeight() {
        this.heightValue = findHeightValue();
    }

    // Spatial streams
    private void resetSpatialStreams() {
        this.spatialStreamsValue = findSpatialStreamsValue();
    }

    // Short guard interval
    private void resetShortGuardInterval() {
        this.shortGuardIntervalValue = findShortGuardIntervalValue();
    }

    private Optional<Double> findHeightValue() {
        if (allRadiosHaveSameHeight()) {
            // The heights are compared as raw Length values but reported rounded in the chosen
            // unit, so heights that differ only slightly still count as mixed.
            return Optional.of(SimulatedRadioHelper.getRoundedAntennaHeightDoubleValue(radios.get(0), lengthUnitSelection));
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSameHeight() {
        return radios.stream()
                .map(radio -> radio.getAntennaHeight())
                .distinct()
                .count() == 1;
    }

    private Optional<Double> findTxPowerValue() {
        if (allRadiosHaveSamePower()) {
            // As with height, the powers are compared as raw values and only the shared value is
            // rounded into the selected power unit.
            return Optional.of(SimulatedRadioHelper.getRoundedTxPowerDoubleValue(radios.get(0), txPowerUnitSelection.getTxPowerUnit()));
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSamePower() {
        return radios.stream()
                .map(radio -> radio.getTransmitPower())
                .distinct()
                .count() == 1;
    }

    public Optional<Double> getTxPowerValue() {
        return txPowerValue;
    }

    // Spatial streams
    private OptionalInt findSpatialStreamsValue() {
        if (isBLERadioEditModel) {
            return OptionalInt.empty();
        }
        // Casts every radio to SimulatedWifiRadio, which is why BLE models return early; counts of
        // 2, 2 and 3 give two distinct values, so the result is empty.
        return radios.stream()
                .map(radio -> ((SimulatedWifiRadio) radio).getSpatialStreamCount())
                .distinct()
                .count() == 1 ?
                OptionalInt.of(((SimulatedWifiRadio) radios.get(0)).getSpatialStreamCount()) : OptionalInt.empty();
    }

    public boolean allWLANRadiosOfAtLeast80211NTechnology() {
        // The radios that are not WLAN are filtered out first, and allMatch on an empty stream is
        // true, so a list with no WLAN radio passes.
        return radios.stream()
                .filter(radio -> radio.isWlanRadio())
                .allMatch(radio -> ((SimulatedWifiRadio) radio).getWlanBand().isAtLeast(WlanBand.N));
    }

    // Short Guard interval
    private Optional<Boolean> findShortGuardIntervalValue() {
        if (isBLERadioEditModel) {
            return Optional.empty();
        }

        // Short guard interval is only shown when every WLAN radio is 802.11n or newer; otherwise
        // it reads as empty, like a mixed value.
        if (!allWLANRadiosOfAtLeast80211NTechnology()) {
            return Optional.empty();
        }

        return radios.stream()
                .map(radio -> ((SimulatedWifiRadio) radio).isShortGuardInterval())
                .distinct()
                .count() == 1 ? Optional.of(((SimulatedWifiRadio) radios.get(0)).isShortGuardInterval()) : Optional.empty();
    }


    //
    // Tilt menu settings
    //

    // 1. Mounting
    //

    public void updateAPMounting(Mounting mounting) {
        // Goes through the access point edit model; mountingValue here is not refreshed.
        this.apEditModel.doUpdateMounting(mounting);
    }

    // 2. Tilt angle
    //

    public void updateAPTilt(double value) {
        this.apEditModel.updateTilt(value);
    }

    // 3. Mounting and Tilt angle

    public Mounting getMountingValue() {
        return this.mountingValue;
    }

    public void updateTiltChangedState(Mounting mounting, double tiltAngle) {
        // NaN stands for no entered value, and the radios stay untouched.
        if (Double.isNaN(tiltAngle)) {
            return;
        }

        runAtomicForRadios(radio -> {
            radio.setMounting(mounting);
            radio.setAntennaTilt(tiltAngle);
        }, null);
    }

    /**
     * Makes the same writes as updateTiltChangedState but without wrapping them in
     * apEditModel.runAtomic.
     */
    public void updateTiltChangedStateNonAtomic(Mounting mounting, double tiltAngle) {
        if (Double.isNaN(tiltAngle)) {
            return;
        }

        for (SimulatedRadio radio : radios) {
            radio.setMounting(mounting);
            radio.setAntennaTilt(tiltAngle);
        }
    }

    //
    // Technology menu settings
    //

    // 1. No band selection

    private Optional<ChannelSet> findNoBandSelectionChannelSet() {
        // BLE radio doesn't have any technology settings
        if (this.isBLERadioEditModel) {
            return Optional.empty();
        }

        // Radios on one band need no common channel set, so this is empty.
        if (allRadiosOnSameBand()) {
            return Optional.empty();
        }

        ChannelSet channelSet = ((SimulatedWifiRadio) radios.get(0)).getBandChannel().getBand().channelSet();
        if (radios.size() == 1) {
            return Optional.of(channelSet);
        }

        // Starts from the first radio's band channel set and applies keep with each further
        // radio's set.
        for (int i = 1; i < radios.size(); i++) {
            channelSet = channelSet.keep(((SimulatedWifiRadio) radios.get(i)).getBandChannel().getBand().channelSet());
        }
        // Finally applies keep with every channel the selected regulatory domain allows.
        return Optional.of(channelSet.keep(regulatoryDomainSelection.getSelection().getAllAllowedChannels()));
    }

    public Optional<ChannelSet> getNoBandSelectionChannelSet() {
        return this.noBandSelectionChannelSet;
    }

    private boolean allRadiosOnSameBand() {
        // Casts every radio, so it is only reached after the BLE check.
        return radios.stream()
                .map(radio -> ((SimulatedWifiRadio) radio).getBandChannel().getBand())
                .distinct()
                .count() == 1;
    }

    public boolean allRadiosOnSameFrequencyBand() {
        // With no common band/channel state, the channel counts as unknown.
        Channel channel = bandChannelValue.isPresent() ? bandChannelValue.get().getBandChannel().getChannel() : UnknownChannel.getInstance();
        boolean commonFrequencyBand = radios.stream()
                .map(radio -> radio.getFrequencyBand())
                .distinct()
                .count() == 1;

        // True when the shared channel is known; otherwise true only if all radios report one
        // frequency band, so a mixed selection with 2.4 GHz and 5 GHz radios gives false.
        return channel.isKnown() || (!channel.isKnown() && commonFrequencyBand);
    }

    // 2. Band and channel

    private Optional<RadioBandChannelState> findBandChannel() {
        // Relies on RadioBandChannelState equality across radios; the second stream rebuilds the
        // states only to return the first one.
        boolean hasCommonRadioState = radios.stream()
                .map(radio -> RadioBandChannelState.create(radio))
                .distinct()
                .count() == 1;

        if (hasCommonRadioState) {
           return radios.stream()
                   .map(radio -> RadioBandChannelState.create(radio))
                   .findFirst();
        }
        return Optional.empty();
    }

    public Optional<RadioBandChannelState> getBandChannel() {
        return this.bandChannelValue;
    }

    public void updateBandChannelSelection(Optional<RadioBandChannelState> value) {
        // An empty value leaves every radio unchanged.
        value.ifPresent(selection -> {

            runAtomicForRadios(radio -> {
                // The enabled flag is applied to every radio, including those that are not WLAN,
                // before the WLAN-only band handling.
                radio.setRadioEnabled(selection.isRadioEnabled());
                if (radio.isWlanRadio()) {
                    BandChannel selectedBandChannel = selection.getBandChannel();

                    // An unknown selected band keeps the radio's own band
                    WlanBand wlanBand = selectedBandChannel.getBand().isKnown() ? selectedBandChannel.getBand() : ((SimulatedWifiRadio) radio).getWlanBand();
                    // The radio's own channel is kept unless a band switch or a known selected
                    // channel replaces it.
                    Channel currentChannel = ((SimulatedWifiRadio) radio).getChannel();

                    Channel newChannel = currentChannel;

                    if (!wlanBand.equals(WlanBand.UNKNOWN)) {
                        if (!wlanBand.channelSet().contains(currentChannel)) { // Switch to different band which doesn't have current channel
                            // When the target band lacks the current channel,
                            // BandChannel.channelForBand picks a replacement from the 20 MHz
                            // channels the regulatory domain allows.
                            newChannel = BandChannel.channelForBand(currentChannel, wlanBand, Optional.empty(), regulatoryDomainSelection.getSelection().getAllowed20MHzChannels());
                        }
                    }

                    // A known selected channel always wins over the one derived above.
                    if (selectedBandChannel.getChannel().isKnown()) { // Change channel only if we have known value
                        newChannel = selectedBandChannel.getChannel();
                    }

                    ((SimulatedWifiRadio) radio).setBandChannel(new BandChannel(wlanBand, newChannel));
                    // After the channel changes, an antenna whose known frequency band differs
                    // from the new channel's band is replaced by the radio's default antenna for
                    // that band, for example a 2.4 GHz antenna when the new channel is in 5 GHz.
                    if (newChannel.isKnown()) {
                        FrequencyBand radioFrequencyBand = radio.getAntennaType().getFrequencyBand();
                        FrequencyBand newChannelFrequencyBand = newChannel.getFrequencyBand();

                        if (!radioFrequencyBand.equals(FrequencyBand.UNKNOWN) && !radioFrequencyBand.equals(newChannelFrequencyBand)) {
                            radio.setAntenna(radio.getDefaultAntennaType(newChannelFrequencyBand));
                        }
                    }
                }
            }, null);
        });
    }

    // 3. Tx power

    public void updateTxPower(double txPower) {
        if (Double.isNaN(txPower)) {
            return;
        }

        // Turn radios off when power is zero milliwatts
        PowerUnit powerUnit = txPowerUnitSelection.getTxPowerUnit();
        // Only an exact 0 in milliwatts turns radios off; 0 entered in dBm is a real power and is
        // written as usual.
        boolean turnRadioOff = powerUnit.equals(PowerUnit.MILLIWATTS) && txPower == 0d;

        runAtomicForRadios(radio -> {
            if (turnRadioOff) {
                // A radio that is switched off keeps its previous transmit power.
                radio.setRadioEnabled(false);
                return;
            }

            // The number is read in the unit currently selected, milliwatts or dBm.
            Power power = powerUnit.equals(PowerUnit.MILLIWATTS) ? Power.milliWatts(txPower) : Power.dBm(txPower);
            radio.setTransmitPower(power);
        }, null);
    }

    // 4. AP height

    public Optional<Double> getHeight() {
        return heightValue;
    }

    public void updateHeight(double height) {
        if (Double.isNaN(height)) {
            return;
        }
        // Adds the NaN guard and the atomic wrapper around doUpdateHeight.
        this.apEditModel.runAtomic(() -> doUpdateHeight(height));
    }

    /**
     * Does no NaN check and is not wrapped in runAtomic, so a caller must provide both if it needs
     * them.
     */
    public void doUpdateHeight(double value) {
        Length length = lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS) ?
                Length.metres(value) : Length.feets(value);

        for (SimulatedRadio radio : radios) {
            // Passes each radio and the height setter to doLinkedAntennasRadioStateChange instead
            // of setting the height directly.
            MultipleAccessPointsEditModel.doLinkedAntennasRadioStateChange(radio, r -> r.setAntennaHeight(length));
        }
    }

    // 5. Spatial streams
    // 5.1 find the largest spatial stream count that all radios support
    public int findMaximumSpatialStreamsValueToSet() {
        // Takes the smallest of the per-band maximums, so bands allowing 4 and 2 streams give 2;
        // get throws on an empty radio list, and each radio is cast to SimulatedWifiRadio.
        return radios.stream()
                .map(radio -> ((SimulatedWifiRadio) radio).getWlanBand().getMaximumSpatialStreamCount())
                .reduce(Integer::min)
                .get();
    }

    // 5.2. Set spatial streams for all radios
    public void setSpatialStreams(int value) {
        // Writes one count to every radio in a single atomic run; the cached spatialStreamsValue
        // stays as it was.
        runAtomicForRadios(radio -> ((SimulatedWifiRadio) radio).setSpatialStreamCount(value), null);
    }

    public boolean allRadiosHaveSameSpatialStreamCount() {
        return radios.stream()
                .map(radio -> ((SimulatedWifiRadio) radio).getSpatialStreamCount())
                .distinct()
                .count() == 1;
    }

    // 6. Short guard interval
    public Optional<Boolean> getShortGuardIntervalState() {
        return this.shortGuardIntervalValue;
    }

    public void setShortGuardInterval(boolean enabled) {
        // Casts every radio, so this is only valid for a Wi-Fi model.
        runAtomicForRadios(radio -> ((SimulatedWifiRadio) radio).setShortGuardInterval(enabled), null);
    }

    //
    // AP menu settings
    //
    // 1. Antenna type

    public void updateAntenna(AntennaType antennaType) {
        runAtomicForRadios(radio -> {
            // WLAN radios also update their owning access point's vendor model, while other radios
            // only get the new antenna.
            if (radio.isWlanRadio()) {
                ((SimulatedWifiRadio) radio).setAntennaAndUpdateOwnerApVendorModel(antennaType); // Update vendor model for selected antenna
            } else {
                radio.setAntenna(antennaType);
            }
        }, () -> updateAPMounting(antennaType.getDefaultMounting())); // Apply the antenna's default mounting

    }

    public Optional<AntennaType> getAntenna() {
        return this.antennaValue;
    }

    // Helpers methods

    public boolean containsInternalAntennas() {
        // True as soon as any radio has an internally coupled antenna.
        return radios.stream().anyMatch(radio -> radio.getAntennaType().getApCoupling().equals(ApCouplingType.INTERNAL_ANTENNA));
    }

    public boolean allRadiosWithSameAntenna() {
        return radios.stream().map(radio -> radio.getAntennaType()).distinct().count() == 1;
    }

    public boolean allRadiosShareSameMounting() {
        return radios.stream().map(radio -> radio.getMounting()).distinct().count() == 1;
    }

    public boolean allRadiosShareSameTilt() {
        return radios.stream().map(r -> r.getAntennaTiltWithoutMountingOffset()).distinct().count() == 1;
    }

    public boolean someRadiosEnabled() {
        // A shared band/channel state decides for every radio; without one, a single enabled radio
        // is enough.
        if (this.bandChannelValue.isPresent()) {
            return this.bandChannelValue.get().isRadioEnabled();
        }
        return radios.stream().anyMatch(r -> r.isRadioEnabled());
    }

    public boolean isSettingsDisabledByLinkedAntennas() {
        Optional<Boolean> linkAntennas = apEditModel.getLinkAntennasValue();
        // Disabled only when linking is on, the access point has more than one radio model, and
        // this model is BLE or not the first one, so a Wi-Fi model at index 0 stays editable.
        return linkAntennas.isPresent() && linkAntennas.get()
                && (this.accessPointIndex > 0 || isBLERadioEditModel)
                && apEditModel.getRadioModels().size() > 1;
    }

    public Pair<Boolean, String> getTiltViewDisabledStateAndReason() {
        // Check first linked items
        boolean disableStatus = false;
        // Reasons pile up in order, with a newline between them, and an empty string means the
        // view is enabled.
        String disableReason = "";

        if (isSettingsDisabledByLinkedAntennas()) {
            disableStatus = true;
            disableReason += SimulatedRadioHelper.getLinkAntennasTooltipText();
        }

        if (this.mountingValue.equals(Mounting.UNKNOWN)) {
            disableStatus = true;
            if (!disableReason.isEmpty()) {
                disableReason += "\n";
            }
            disableReason += "Some of the radios have different mounting setting";
        }

        return new Pair<>(disableStatus, disableReason);
    }

    public int getAccessPointIndex() {
        return accessPointIndex;
    }

    public boolean isBLERadioModel() {
        return isBLERadioEditModel;
    }

    public boolean hasMultipleSelectionsPresent() {
        // Because && binds tighter than ||, the Wi-Fi checks count only for non-BLE models.
        return hasCommonMultipleSelectionsPresent() || !isBLERadioEditModel && hasWifiMultipleSelectionsPresent();
    }

    private boolean hasCommonMultipleSelectionsPresent() {
        return mountingValue.equals(Mounting.UNKNOWN) || tiltAngleValue.isEmpty()
                || txPowerValue.isEmpty() || antennaValue.isEmpty()
                || heightValue.isEmpty();
    }

    private boolean hasWifiMultipleSelectionsPresent() {
        // These three are always empty for BLE models, which is why hasMultipleSelectionsPresent
        // skips them there.
        return spatialStreamsValue.isEmpty() || shortGuardIntervalValue.isEmpty()
                || bandChannelValue.isEmpty();
    }

    public List<SimulatedRadio<?, ?>> getRadios() {
        return radios;
    }

    /**
     * doAfter runs once, after every radio, inside the same atomic run; passing null skips it.
     */
    private void runAtomicForRadios(Consumer<SimulatedRadio<?, ?>> function, Runnable doAfter) {
        this.apEditModel.runAtomic(() -> {
            for (SimulatedRadio<?, ?> radio : radios) {
                function.accept(radio);
            }

            if (doAfter != null) {
                doAfter.run();
            }
        });
    }
}
