/*
 * Edit model for a selection of simulated radios on one access point that lets one dialog change
 * several radios at once. For each property the constructor records an initial value, present only
 * when every selected radio agrees, and a suggested value that starts out equal to it. The UI
 * update and set methods change only the suggested values; each isXChanged method compares the
 * suggestion with the initial value, and doRadioStateChanges writes every changed property to
 * every radio. Mounting and tilt changes are sent to the shared MultipleAccessPointsEditModel and
 * come back through updateTiltChangedState. Whether the first radio is Bluetooth decides which
 * Wi-Fi-only properties are used at all.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.ui.accesspoint.MultipleAccessPointsEditModel;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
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
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javafx.util.Pair;

public class MultipleSimulatedRadiosEditModel {

    private final MultipleAccessPointsEditModel apEditModel;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    private final int accessPointIndex;

    private final Optional<Double> tiltAngleInitialValue;
    private Optional<Double> tiltAngleSuggestedValue;

    private final AntennaType.Mounting mountingInitialValue;
    private AntennaType.Mounting mountingSuggestedValue;

    private final Optional<ChannelSet> noBandSelectionChannelSet;
    private final Optional<RadioBandChannelState> bandChannelInitialValue;
    private Optional<RadioBandChannelState> bandChannelSuggestedValue;

    private final Optional<Double> txPowerInitialValue;
    private Optional<Double> txPowerSuggestedValue;

    private final Optional<Double> heightInitialValue;
    private Optional<Double> heightSuggestedValue;

    private final Optional<Boolean> shortGuardIntervalInitialValue;
    private Optional<Boolean> shortGuardIntervalSuggestedValue;

    private final OptionalInt spatialStreamsInitialValue;
    private OptionalInt spatialStreamsSuggestedValue;

    private final Optional<AntennaType> antennaInitialValue;
    private Optional<AntennaType> antennaSuggestedValue;

    private final List<SimulatedRadio<?, ?>> radios;

    /**
     * Taken from the first radio only; when false, several methods cast every radio to
     * SimulatedWifiRadio.
     */
    private final boolean isBLERadioEditModel;

    public MultipleSimulatedRadiosEditModel(List<AntennaType> antennas, LengthUnitSetting lengthUnitSelection,
                                            PowerUnitSetting txPowerUnitSelection,
                                            RegulatoryDomainSelection regulatoryDomainSelection,
                                            List<SimulatedRadio<?, ?>> radios,
                                            int accessPointIndex,
                                            MultipleAccessPointsEditModel apEditModel) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.apEditModel = apEditModel;
        this.radios = radios;

        // get(0) requires a non-empty radio list. This flag must be set before the find* calls
        // below, because the spatial stream, short guard interval and band-selection lookups read
        // it.
        this.isBLERadioEditModel = radios.get(0).getRadioTechnology().isBluetooth();


        this.accessPointIndex = accessPointIndex;

        antennaInitialValue = findInitialAntennaType();
        antennaSuggestedValue = antennaInitialValue;

        // Mounting starts from the access point edit model rather than from the radios themselves.
        mountingInitialValue = apEditModel.getInitialMounting();
        mountingSuggestedValue = mountingInitialValue;


        tiltAngleInitialValue = findInitialTiltAngleValue();
        tiltAngleSuggestedValue = tiltAngleInitialValue;

        noBandSelectionChannelSet = findNoBandSelectionChannelSet();
        bandChannelInitialValue = findInitialBandChannel();
        bandChannelSuggestedValue = bandChannelInitialValue;


        txPowerInitialValue = findInitialTxPowerValue();
        txPowerSuggestedValue = txPowerInitialValue;

        heightInitialValue = findInitialHeightValue();
        heightSuggestedValue = heightInitialValue;

        spatialStreamsInitialValue = findInitialSpatialStreamsValue();
        spatialStreamsSuggestedValue = spatialStreamsInitialValue;

        shortGuardIntervalInitialValue = findInitialShortGuardIntervalValue();
        shortGuardIntervalSuggestedValue = shortGuardIntervalInitialValue;
    }

    private Optional<Double> findInitialTiltAngleValue() {
        if (allRadiosHaveSameTiltAngle()) {
            return Optional.of(radios.get(0).getAntennaTiltWithoutMountingOffset());
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSameTiltAngle() {
        // distinct().count() == 1 is the "all equal" test used throughout this class; it relies on
        // equals and is false for an empty list, whose count is 0.
        return radios.stream().map(x -> x.getAntennaTiltWithoutMountingOffset()).distinct().count() == 1;
    }

    private Optional<AntennaType> findInitialAntennaType() {
        if (allRadiosHaveSameAntennaType()) {
            return Optional.of(radios.get(0).getAntennaType());
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSameAntennaType() {
        return radios.stream().map(x -> x.getAntennaType()).distinct().count() == 1;
    }

    private Optional<Double> findInitialHeightValue() {
        if (allRadiosHaveSameHeight()) {
            // Equality is tested on the raw heights, but the value stored is rounded in the
            // selected length unit. Later comparisons are therefore against that rounded number.
            return Optional.of(SimulatedRadioHelper.getRoundedAntennaHeightDoubleValue(radios.get(0), lengthUnitSelection));
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSameHeight() {
        return radios.stream().map(x -> x.getAntennaHeight()).distinct().count() == 1;
    }

    private Optional<Double> findInitialTxPowerValue() {
        if (allRadiosHaveSamePower()) {
            // As with height, the stored value is the transmit power rounded in the currently
            // selected power unit.
            return Optional.of(SimulatedRadioHelper.getRoundedTxPowerDoubleValue(radios.get(0), txPowerUnitSelection.getPowerUnit()));
        }
        return Optional.empty();
    }

    private boolean allRadiosHaveSamePower() {
        return radios.stream().map(x -> x.getTransmitPower()).distinct().count() == 1;
    }

    public Optional<Double> getInitialTxPowerValue() {
        return txPowerInitialValue;
    }

    private OptionalInt findInitialSpatialStreamsValue() {
        if (isBLERadioEditModel) {
            return OptionalInt.empty();
        }

        // Casts every radio to SimulatedWifiRadio, so the selection must contain only Wi-Fi radios
        // whenever the first one is not Bluetooth.
        boolean allRadiosHasSameSpatialStreamsCount = radios.stream()
                .map(x -> ((SimulatedWifiRadio) x).getSpatialStreamCount()).distinct().count() == 1;
        return allRadiosHasSameSpatialStreamsCount ? OptionalInt.of(((SimulatedWifiRadio) radios.get(0)).getSpatialStreamCount())
                                                   : OptionalInt.empty();
    }

    /**
     * The filter skips non-WLAN radios; allMatch on an empty stream is true, so a selection with
     * no WLAN radios passes.
     */
    public boolean allWLANRadiosOfAtLeast80211NTechnology() {
        return radios.stream()
                .filter(x -> x.isWlanRadio())
                .allMatch(x -> ((SimulatedWifiRadio) x).getWlanBand().isAtLeast(WlanBand.N));
    }

    private Optional<Boolean> findInitialShortGuardIntervalValue() {
        if (isBLERadioEditModel) {
            return Optional.empty();
        }

        // If any WLAN radio's band is below N, the initial value stays empty, just as if the
        // radios held mixed values.
        if (!allWLANRadiosOfAtLeast80211NTechnology()) {
            return Optional.empty();
        }

        boolean allSelectionShortGuardIntervalValueSame = radios.stream()
                .map(x -> ((SimulatedWifiRadio) x).isShortGuardInterval()).distinct().count() == 1;
        return allSelectionShortGuardIntervalValueSame ? Optional.of(((SimulatedWifiRadio) radios.get(0)).isShortGuardInterval())
                                                       : Optional.empty();

    }

    public void updateAPMounting(AntennaType.Mounting mounting) {
        apEditModel.updateMounting(mounting);
    }

    public void updateAPTilt(double tiltAngle) {
        apEditModel.updateTilt(tiltAngle);
    }

    public void updateHeightFromAPModel(double height) {
        // Unlike updateHeight there is no NaN check here, so the value is always stored as
        // present.
        heightSuggestedValue =  Optional.of(height);
    }

    public AntennaType.Mounting getMountingSuggestedValue() {
        return mountingSuggestedValue;
    }

    /**
     * A NaN tilt means no single angle applies and is stored as an empty suggestion. The mounting
     * is stored whatever the angle is.
     */
    public void updateTiltChangedState(AntennaType.Mounting apEditModelMountingSuggestedValue, double tiltAngle) {
        this.mountingSuggestedValue = apEditModelMountingSuggestedValue;
        if (Double.isNaN(tiltAngle)) {
            tiltAngleSuggestedValue = Optional.empty();
        } else {
            tiltAngleSuggestedValue = Optional.of(tiltAngle);
        }
    }

    /**
     * Empty when all radios share one band. Otherwise the first radio's band channel set is
     * combined, one radio after another, with each later radio's set through keep. For bands A and
     * B the result is channelSet(A).keep(channelSet(B)).
     */
    private Optional<ChannelSet> findNoBandSelectionChannelSet() {
        if (isBLERadioEditModel) {
            return Optional.empty();
        }

        if (allRadiosOnSameBand()) {
            return Optional.empty();
        } else {
            ChannelSet channelSet = ((SimulatedWifiRadio) radios.get(0)).getBandChannel().getBand().channelSet();
            if (radios.size() == 1) {
                return Optional.of(channelSet);
            }
            for (int i = 1; i < radios.size(); i++) {
                ChannelSet currentChannelSet = ((SimulatedWifiRadio) radios.get(i)).getBandChannel().getBand().channelSet();
                channelSet = channelSet.keep(currentChannelSet);
            }
            return Optional.of(channelSet);
        }
    }

    public Optional<ChannelSet> getNoBandSelectionChannelSet() {
        return noBandSelectionChannelSet;
    }

    private boolean allRadiosOnSameBand() {
        return radios.stream()
                .map(x -> ((SimulatedWifiRadio) x).getBandChannel().getBand())
                .distinct()
                .count() == 1;
    }

    /**
     * A known suggested channel makes this true no matter which bands the radios are on. With no
     * suggestion, or an unknown channel, it is true only when every radio reports the same
     * frequency band. For example, radios on two bands with no channel chosen give false.
     */
    public boolean allRadiosOnSameFrequencyBand() {
        Channel selectedChannel = bandChannelSuggestedValue.isPresent()
                                  ? bandChannelSuggestedValue.get().getBandChannel().getChannel()
                                  : UnknownChannel.getInstance();
        boolean allFrequencyBandOnAllRadiosAreSame = radios.stream().map(radio -> radio.getFrequencyBand()).distinct().count() == 1;
        return selectedChannel.isKnown() || (!selectedChannel.isKnown() && allFrequencyBandOnAllRadiosAreSame);
    }

    private Optional<RadioBandChannelState> findInitialBandChannel() {
        // Builds a RadioBandChannelState for each radio and compares them with equals. The first
        // state is then rebuilt for the result.
        boolean allSame = radios.stream().map(x -> RadioBandChannelState.create(x)).distinct().count() == 1;
        if (allSame) {
            return radios.stream().map(x -> RadioBandChannelState.create(x)).findFirst();
        }
        return Optional.empty();
    }

    public Optional<RadioBandChannelState> getInitialBandChannel() {
        return bandChannelInitialValue;
    }

    public void updateBandChannelSelection(Optional<RadioBandChannelState> bandChannelState) {
        this.bandChannelSuggestedValue = bandChannelState;
    }

    public boolean isBandChannelChanged() {
        // Optional.equals treats two empty values as equal, so a selection that was mixed and is
        // still unset counts as unchanged.
        return !bandChannelInitialValue.equals(bandChannelSuggestedValue);
    }

    public void updateTxPower(double txPower) {
        // NaN from the editor means the field was cleared, and it is stored as no value.
        if (Double.isNaN(txPower)) {
            txPowerSuggestedValue = Optional.empty();
        } else {
            txPowerSuggestedValue = Optional.of(txPower);
        }
    }

    public boolean isTxPowerChanged() {
        return !txPowerInitialValue.equals(txPowerSuggestedValue);
    }

    public Optional<Double> getInitialHeight() {
        return heightInitialValue;
    }

    public void updateHeight(double height) {
        if (Double.isNaN(height)) {
            heightSuggestedValue = Optional.empty();
        } else {
            heightSuggestedValue = Optional.of(height);
        }
    }

    public boolean isHeightChanged() {
        return !heightInitialValue.equals(heightSuggestedValue);
    }

    public int findMaximumSpatialStreamsValueToSet() {
        // Returns the smallest of the radios' band maximums; for maximums of 4 and 2 it returns 2.
        // It casts every radio to SimulatedWifiRadio, and get() throws when the list is empty.
        return radios.stream().map(x -> ((SimulatedWifiRadio) x).getWlanBand().getMaximumSpatialStreamCount()).reduce(Integer::min).get();
    }

    public OptionalInt getInitialSpatialStreamsValue() {
        return spatialStreamsInitialValue;
    }

    public void setSpatialStreams(int spatialStreams) {
        spatialStreamsSuggestedValue = OptionalInt.of(spatialStreams);
    }

    public boolean isSpatialStreamsChanged() {
        // setSpatialStreams is the only writer of the suggestion and always stores a value, so a
        // change here always means the suggestion is present.
        return !spatialStreamsInitialValue.equals(spatialStreamsSuggestedValue);
    }

    //Helper method to check whether all selected radios have the same spatial stream count.
    public boolean allRadiosHaveSameSpatialStreamCount() {
        return radios.stream().map(x -> ((SimulatedWifiRadio) x).getSpatialStreamCount()).distinct().count() == 1;
    }

    public boolean isShortGuardIntervalChanged() {
        return !shortGuardIntervalInitialValue.equals(shortGuardIntervalSuggestedValue);
    }

    public Optional<Boolean> getShortGuardIntervalInitialState() {
        return shortGuardIntervalInitialValue;
    }

    public void setShortGuardInterval(boolean shortGuardInterval) {
        shortGuardIntervalSuggestedValue = Optional.of(shortGuardInterval);
    }

    public boolean isTiltChanged() {
        // A change to either the mounting or the angle counts as a tilt change, and
        // doRadioStateChanges then writes both.
        return !mountingInitialValue.equals(mountingSuggestedValue) || !tiltAngleInitialValue.equals(tiltAngleSuggestedValue);
    }

    /**
     * Choosing an antenna also sends that antenna's default mounting to the access point edit
     * model. The local mounting suggestion changes only when updateTiltChangedState is called.
     */
    public void updateAntenna(AntennaType antennaType) {
        antennaSuggestedValue = Optional.of(antennaType);
        updateAPMounting(antennaType.getDefaultMounting());
    }

    public void resetAntennaSuggestion() {
        antennaSuggestedValue = antennaInitialValue;
    }

    public Optional<AntennaType> getSuggestedAntenna() {
        return antennaSuggestedValue;
    }

    public boolean isAntennaChanged() {
        return !antennaInitialValue.equals(antennaSuggestedValue);
    }

    public boolean containsInternalAntennas() {
        return radios.stream()
                .anyMatch(x -> x.getAntennaType().getApCoupling().equals(AntennaType.ApCouplingType.INTERNAL_ANTENNA));
    }

    public boolean allRadiosWithSameAntenna() {
        return radios.stream().map(x -> x.getAntennaType()).distinct().count() == 1;
    }

    public boolean allRadiosShareSameMounting() {
        return radios.stream().map(x -> x.getMounting()).distinct().count() == 1;
    }

    public boolean allRadiosShareSameTilt() {
        return radios.stream().map(x -> x.getAntennaTiltWithoutMountingOffset()).distinct().count() == 1;
    }

    /**
     * A suggested band/channel state overrides the radios' own flags. Without one, the result is
     * true if any radio is enabled.
     */
    public boolean someRadiosEnabled() {
        if (bandChannelSuggestedValue.isPresent()) {
            return bandChannelSuggestedValue.get().isRadioEnabled();
        } else {
            return radios.stream().anyMatch(x -> x.isRadioEnabled());
        }
    }

    /**
     * True only when the linked-antennas suggestion is present and true, the access point model
     * has more than one radio model, and this model either has an index above zero or is for
     * Bluetooth.
     */
    public boolean isSettingsDisabledByLinkedAntennas() {
        Optional<Boolean> linkedAntennas = apEditModel.getLinkAntennasSuggestedValue();
        return linkedAntennas.isPresent() && (linkedAntennas.get()) &&
                (accessPointIndex > 0 || isBLERadioEditModel) && apEditModel.getRadioModels().size() > 1;
    }

    //Helper method which automatically handles checking for linked antennas and all radios mounting type.
    public Pair<Boolean, String> getTiltViewDisabledStateAndReason() {
        boolean disabled = false;
        String reason = "";
        if (isSettingsDisabledByLinkedAntennas()) {
            disabled = true;
            reason = reason + SimulatedRadioHelper.getLinkAntennasTooltipText();
        }
        if (mountingSuggestedValue.equals(AntennaType.Mounting.UNKNOWN)) {
            disabled = true;
            if (!reason.isEmpty()) {
                reason = reason + "\n";
            }
            reason = reason + "Some of the radios have different mounting setting";
        }
        return new Pair<>(disabled, reason);
    }

    /**
     * Iterates through all radios and applies the pending changes.
     */
    public void doRadioStateChanges() {
        // Every changed flag is checked again for each radio. Since none of them changes inside
        // the loop, each radio gets the same set of updates.
        for (SimulatedRadio<?, ?> currentRadioModel : radios) {
            if (isTxPowerChanged()) {
                txPowerSuggestedValue.ifPresent(x -> {
                    PowerUnit powerUnit = this.txPowerUnitSelection.getPowerUnit();
                    // In milliwatts, an entry of exactly 0 disables the radio and leaves its power
                    // untouched. A 0 in dBm is set as a normal power.
                    if (powerUnit.equals(PowerUnit.MILLIWATTS) && x == 0.0) {
                        currentRadioModel.setRadioEnabled(false);
                    } else {
                        currentRadioModel.setTransmitPower(powerUnit.equals(PowerUnit.MILLIWATTS) ? Power.milliWatts(x) : Power.dBm(x));
                    }
                });

            }
            if (isHeightChanged()) {
                // The height setter is handed to
                // MultipleAccessPointsEditModel.doLinkedAntennasRadioStateChange together with
                // this radio. x is read as metres when the length setting is METERS and as feet
                // otherwise.
                heightSuggestedValue.ifPresent(x -> MultipleAccessPointsEditModel.doLinkedAntennasRadioStateChange(currentRadioModel,
                        linkedRadio -> linkedRadio.setAntennaHeight(
                                this.lengthUnitSelection.getLengthUnit()
                                        .equals(LengthUnit.METERS) ? Length.metres(x) : Length.feets(x))));
            }
            if (currentRadioModel.isWlanRadio()) {
                if (isSpatialStreamsChanged()) {
                    ((SimulatedWifiRadio) currentRadioModel).setSpatialStreamCount(spatialStreamsSuggestedValue.getAsInt());
                }
                // Like spatial streams, a change implies the suggestion is present, because
                // setShortGuardInterval always stores a value.
                if (isShortGuardIntervalChanged()) {
                    ((SimulatedWifiRadio) currentRadioModel).setShortGuardInterval(shortGuardIntervalSuggestedValue.get());
                }
            }
            if (isAntennaChanged()) {
                // A change implies the suggestion is present: updateAntenna always stores one, and
                // resetAntennaSuggestion only copies the initial value back. A known channel below
                // can still replace this antenna.
                currentRadioModel.setAntenna(antennaSuggestedValue.get());
            }
            if (isBandChannelChanged() && bandChannelSuggestedValue.isPresent()) {
                // The suggested enabled state is applied to every radio, Bluetooth ones included.
                currentRadioModel.setRadioEnabled(bandChannelSuggestedValue.get().isRadioEnabled());
                if (currentRadioModel.isWlanRadio()) {
                    BandChannel bandChannel = bandChannelSuggestedValue.get().getBandChannel();
                    // An unknown suggested band keeps each radio's own band, so a channel-only
                    // edit still works across radios on different bands.
                    WlanBand wlanBand = bandChannel.getBand().isKnown() ? bandChannel.getBand() : ((SimulatedWifiRadio) currentRadioModel).getWlanBand();
                    Channel currentSelectedChannel = ((SimulatedWifiRadio) currentRadioModel).getChannel();
                    Channel channelToSet = currentSelectedChannel;
                    // When the target band is known but does not contain the radio's current
                    // channel, a channel is chosen through BandChannel.channelForBand using the
                    // regulatory domain's allowed channels. A known suggested channel then
                    // overrides either result.
                    if (!bandChannel.getBand().equals(WlanBand.UNKNOWN) && !bandChannel.getBand().channelSet().contains(currentSelectedChannel)) {
                        channelToSet = BandChannel.channelForBand(currentSelectedChannel, bandChannel.getBand(), Optional.empty(),
                                regulatoryDomainSelection.getSelection().getAllowedChannels());
                    }
                    if (bandChannel.getChannel().isKnown()) {
                        channelToSet = bandChannel.getChannel();
                    }
                    ((SimulatedWifiRadio) currentRadioModel).setBandChannel(new BandChannel(wlanBand, channelToSet));
                }
                // Runs after the antenna step above, so for a known channel on a different
                // frequency band the radio gets that band's default antenna, replacing any antenna
                // chosen in this dialog. An UNKNOWN antenna band is left as it is.
                if (currentRadioModel.isWlanRadio() && bandChannelSuggestedValue.isPresent() && bandChannelSuggestedValue.get().getBandChannel().getChannel().isKnown()) {
                    FrequencyBand currentRadioFrequencyBand = currentRadioModel.getAntennaType().getFrequencyBand();
                    FrequencyBand channelBandToSet = bandChannelSuggestedValue.get().getBandChannel().getChannel().getFrequencyBand();

                    if (!currentRadioFrequencyBand.equals(FrequencyBand.UNKNOWN) && !currentRadioFrequencyBand.equals(channelBandToSet)) {
                        AntennaType defaultAntennaType = currentRadioModel.getDefaultAntennaType(channelBandToSet);
                        currentRadioModel.setAntenna(defaultAntennaType);
                    }
                }
            }
            if (isTiltChanged()) {
                // The mounting is always written, but the angle only when a single value was
                // entered or the radios already agreed.
                currentRadioModel.setMounting(mountingSuggestedValue);
                tiltAngleSuggestedValue.ifPresent(x -> currentRadioModel.setAntennaTilt(x));
            }
        }
    }

    public int getAccessPointIndex() {
        return accessPointIndex;
    }

    public boolean isBLERadioModel() {
        return isBLERadioEditModel;
    }

    public boolean hasMultipleSelectionsPresent() {
        if (isBLERadioEditModel) {
            return hasMultipleSelectionsPresentBLE();
        }
        return hasMultipleSelectionsPresentWifi();
    }

    public boolean hasMultipleSelectionsPresentWifi() {
        // True when any property was mixed at the start and has not since been given a value.
        if (!tiltAngleInitialValue.isPresent() && !tiltAngleSuggestedValue.isPresent()) {
            return true;
        } else if (mountingInitialValue.equals(AntennaType.Mounting.UNKNOWN) && mountingSuggestedValue.equals(AntennaType.Mounting.UNKNOWN)) {
            return true;
        } else if (!txPowerInitialValue.isPresent() && !txPowerSuggestedValue.isPresent()) {
            return true;
        } else if (!antennaInitialValue.isPresent() && !antennaSuggestedValue.isPresent()) {
            return true;
        } else if (!heightInitialValue.isPresent() && !heightSuggestedValue.isPresent()) {
            return true;
        } else if (!spatialStreamsInitialValue.isPresent() && !spatialStreamsSuggestedValue.isPresent()) {
            return true;
        } else if (!shortGuardIntervalInitialValue.isPresent() && !shortGuardIntervalSuggestedValue.isPresent()) {
            return true;
        } else if (!bandChannelInitialValue.isPresent() && !bandChannelSuggestedValue.isPresent()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the five properties Bluetooth radios use; spatial streams and short guard
     * interval are always empty for them, so the Wi-Fi check would always return true.
     */
    public boolean hasMultipleSelectionsPresentBLE() {
        if (!tiltAngleInitialValue.isPresent() && !tiltAngleSuggestedValue.isPresent()) {
            return true;
        } else if (mountingInitialValue.equals(AntennaType.Mounting.UNKNOWN) && mountingSuggestedValue.equals(AntennaType.Mounting.UNKNOWN)) {
            return true;
        } else if (!txPowerInitialValue.isPresent() && !txPowerSuggestedValue.isPresent()) {
            return true;
        } else if (!antennaInitialValue.isPresent() && !antennaSuggestedValue.isPresent()) {
            return true;
        } else if (!heightInitialValue.isPresent() && !heightSuggestedValue.isPresent()) {
            return true;
        }
        return false;
    }

    /**
     * Any single changed property makes doRadioStateChanges do work.
     */
    public boolean isPendingChanges() {

        return isAntennaChanged() ||  isBandChannelChanged() ||  isTxPowerChanged() ||  isHeightChanged() ||
                 isSpatialStreamsChanged() || isShortGuardIntervalChanged() ||  isTiltChanged();
    }

    /**
     * Returns the same list the constructor received, not a copy.
     */
    public List<SimulatedRadio<?, ?>> getRadios() {
        return radios;
    }
}
