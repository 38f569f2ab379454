/*
 * Models a planned radio whose settings (power, band channel, antenna, 802.11n options) live in
 * properties bound to eventContext() with preset defaults. It stores no measurements and instead
 * builds one on demand from its current settings, tagged with a BSSID linked to this radio so
 * isSourceOf can recognise it. setBandChannel keeps an existing extension channel next to the new
 * primary channel. copy reproduces every setting and the owner on a fresh instance.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.InvalidChannel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.McsRateTable;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DefaultSimulatedRadio extends AbstractRadio implements SimulatedRadio {

    public static final int DEFAULT_SPATIAL_STREAM_COUNT = 2;
    public static final double DEFAULT_ANTENNA_DIRECTION = 0.0;
    public static final double DEFAULT_ANTENNA_TILT = 0.0;
    public static final AntennaType DEFAULT_ANTENNA = AntennaType.omnidirectional();
    public static final Power DEFAULT_TRANSMIT_POWER = Power.milliWatts(25.0);
    public static final Length DEFAULT_ANTENNA_HEIGHT = Length.metres(2.4);

    /**
     * Every setting starts from its default, so a new radio has an unknown band channel, no
     * extension channel, two spatial streams, greenfield off and short guard interval on.
     */
    private final UndoableValueProperty<Power> transmitPower = new UndoableValueProperty<Power>(eventContext(),
          DEFAULT_TRANSMIT_POWER);
    private final UndoableValueProperty<BandChannel> bandChannel = new UndoableValueProperty<BandChannel>(
          eventContext(), BandChannel.UNKNOWN);
    private final UndoableValueProperty<AntennaType> antenna = new UndoableValueProperty<AntennaType>(eventContext(),
          DEFAULT_ANTENNA);
    private final UndoableValueProperty<Double> antennaDirection = new UndoableValueProperty<Double>(eventContext(),
          DEFAULT_ANTENNA_DIRECTION);
    private final UndoableValueProperty<Double> antennaTilt = new UndoableValueProperty<Double>(eventContext(),
          DEFAULT_ANTENNA_TILT);
    private final UndoableValueProperty<Length> antennaHeight = new UndoableValueProperty<Length>(eventContext(),
          DEFAULT_ANTENNA_HEIGHT);
    // NOTE: This represents 802.11n aspect of the simulated access point.
    private final UndoableValueProperty<Channel> extensionChannel = new UndoableValueProperty<Channel>(eventContext(),
          UnknownChannel.INSTANCE, "extension_channel");
    private final UndoableValueProperty<Integer> spatialStreamCount = new UndoableValueProperty<Integer>(eventContext(),
          DEFAULT_SPATIAL_STREAM_COUNT, "spatial_stream_count");
    private final UndoableValueProperty<Boolean> greenField = new UndoableValueProperty<Boolean>(eventContext(), false,
          "greenfield");
    private final UndoableValueProperty<Boolean> shortGuardInterval = new UndoableValueProperty<Boolean>(eventContext(),
          true, "short_guard_interval");

    public DefaultSimulatedRadio() {
    }

    @Override
    public Power getTransmitPower() {
        return transmitPower.getValue();
    }

    @Override
    public void setTransmitPower(Power transmitPower) {
        this.transmitPower.setValue(transmitPower);
    }

    @Override
    public Channel getChannel() {
        return bandChannel.getValue().getChannel();
    }

    @Override
    public BandChannel getBandChannel() {
        return bandChannel.getValue();
    }

    @Override
    public BandChannel getOriginalBandChannel() {
        // A simulated radio has no channel configuration, so the original and actual band channel
        // are the same value.
        return getBandChannel();
    }

    @Override
    public void setChannel(Channel channel) {
        // Rebuilds the pair with the current band and leaves the extension channel untouched,
        // unlike setBandChannel.
        bandChannel.setValue(new BandChannel(getWlanBand(), channel));
    }

    @Override
    public AntennaType getAntennaType() {
        return antenna.getValue();
    }

    @Override
    public void setAntenna(AntennaType antenna) {
        this.antenna.setValue(antenna);
    }

    @Override
    public void setAntennaDirection(double angle) {
        // Accepts 0 through 360 inclusive; anything outside throws and leaves the old direction in
        // place.
        if (angle < 0.0 || angle > 360.0) {
            throw new IllegalArgumentException("Antenna direction should be [0, 360]");
        }
        this.antennaDirection.setValue(angle);
    }

    @Override
    public double getAntennaDirection() {
        return antennaDirection.getValue();
    }

    @Override
    public WlanBand getWlanBand() {
        return bandChannel.getValue().getBand();
    }

    @Override
    public void setWlanBand(WlanBand band) {
        // Keeps the current channel; like setChannel, it does not adjust the extension channel.
        bandChannel.setValue(new BandChannel(band, getChannel()));
    }

    @Override
    public void setExtensionChannel(Channel channel) {
        extensionChannel.setValue(channel);
    }

    @Override
    public Channel getExtensionChannel() {
        return extensionChannel.getValue();
    }

    @Override
    public int getSpatialStreamCount() {
        return spatialStreamCount.getValue();
    }

    @Override
    public void setSpatialStreamCount(int count) {
        spatialStreamCount.setValue(count);
    }

    @Override
    public boolean isGreenField() {
        return greenField.getValue();
    }

    @Override
    public void setGreenField(boolean enabled) {
        greenField.setValue(enabled);
    }

    @Override
    public boolean isShortGuardInterval() {
        return shortGuardInterval.getValue();
    }

    @Override
    public void setShortGuardInterval(boolean enabled) {
        shortGuardInterval.setValue(enabled);
    }

    @Override
    public SimulatedRadio copy() {
        DefaultSimulatedRadio accessPoint = new DefaultSimulatedRadio();
        // setChannel runs while the copy still has its default band, then setWlanBand rebuilds the
        // pair with the source band, so both parts end up matching the source; setBandChannel is
        // not used, so the extension channel is copied as is below.
        accessPoint.setChannel(getChannel());
        accessPoint.setTransmitPower(getTransmitPower());
        accessPoint.setWlanBand(getWlanBand());
        accessPoint.setAntenna(getAntennaType());
        accessPoint.setAntennaHeight(getAntennaHeight());
        accessPoint.setAntennaTilt(getAntennaTilt());
        // The source value is either the default or was set through the same range check, so this
        // call passes it.
        accessPoint.setAntennaDirection(getAntennaDirection());
        // NOTE: These are needed for 802.11n access points.
        accessPoint.setExtensionChannel(getExtensionChannel());
        accessPoint.setSpatialStreamCount(getSpatialStreamCount());
        accessPoint.setGreenField(isGreenField());
        accessPoint.setShortGuardInterval(isShortGuardInterval());
        // NOTE: The copy keeps the same owner.
        accessPoint.setOwner(getOwner());
        return accessPoint;
    }

    @Override
    public AccessPointMeasurement createAccessPointMeasurement() {
        // Builds a fresh measurement on every call from the current settings; for bands other than
        // N, only the band is set beyond BSSID, network and channel.
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(createBssId(), new Network(""),
              getChannel());
        builder.setWlanBand(getWlanBand());
        if (WlanBand.N.equals(getWlanBand())) {
            // Channel bonding is reported whenever an extension channel is set, and both short
            // guard interval flags mirror the one setting; the MCS index is derived from the
            // spatial stream count.
            builder.setChannelBonding(!UnknownChannel.INSTANCE.equals(getExtensionChannel()));
            builder.setMaxSupportedMcsIndex(McsRateTable.maxSupportedMcsIndexFrom(getSpatialStreamCount()));
            builder.setShortGuardInterval(isShortGuardInterval());
            builder.setShortGuardIntervalForBondedChannels(isShortGuardInterval());
            builder.setGreenFieldMode(isGreenField());
            builder.setExtensionChannel(getExtensionChannel());
        }
        return builder.build();
    }

    private MACAddress createBssId() {
        // When 'supportPredictionPositioning' is switched on, the MAC address is parsed
        // from the owner's name if possible, which makes it predictable. The names of
        // simulated radios then need to be unique.
        if (SimulatedMACAddress.supportPredictionPositioning) {
            // A name that does not parse as a MAC address throws IllegalArgumentException, which
            // is swallowed so the simulated address is used instead.
            try {
                if (getOwner() != null) {
                    return MACAddress.parse(getOwner().getName());
                }
            } catch (IllegalArgumentException clientMightUseSimulatedAddress) {
            }
        }
        // Created anew on each call and linked to this radio, which lets isSourceOf recognise
        // measurements built here.
        return new SimulatedMACAddress(this);
    }

    @Override
    public boolean isSourceOf(AccessPointMeasurement apm) {
        MACAddress mac = apm.getMac();
        // Only a SimulatedMACAddress can tie a measurement back to this radio; any other MAC type
        // gives false.
        if (mac instanceof SimulatedMACAddress) {
            SimulatedMACAddress simulatedMac = (SimulatedMACAddress)mac;
            return simulatedMac.isFromAccessPoint(this);
        }
        return false;
    }

    @Override
    public List<AccessPointMeasurement> listAccessPointMeasurements() {
        // Exactly one measurement, rebuilt per call, so the list reflects the settings at that
        // moment.
        return Collections.singletonList(createAccessPointMeasurement());
    }

    @Override
    public List<MACAddress> listBssIdValues() {
        // The BSSID comes from createBssId, so with prediction positioning on it may be the
        // owner's name parsed as a MAC.
        return Collections.singletonList(createBssId());
    }

    @Override
    public double getAntennaTilt() {
        return antennaTilt.getValue();
    }

    @Override
    public void setAntennaTilt(double angle) {
        antennaTilt.setValue(angle);
    }

    @Override
    public void appendChannels(Set<Channel> resultsSet) {
        // Only the primary channel; the extension channel is not added.
        resultsSet.add(getChannel());
    }

    @Override
    public void setAntennaHeight(Length height) {
        this.antennaHeight.setValue(height);
    }

    @Override
    public Length getAntennaHeight() {
        return antennaHeight.getValue();
    }

    @Override
    public boolean isSimulated() {
        return true;
    }

    @Override
    public void setBandChannel(BandChannel bandChannel) {
        // The band channel is stored first. The extension channel is then re-derived only for band
        // N when one was already set: it tries the channel above and falls back to the one below
        // when extendAbove returns InvalidChannel.INSTANCE. An unknown extension channel stays
        // unknown, so bonding is never switched on here.
        this.bandChannel.setValue(bandChannel);
        Channel currentExtensionChannel = getExtensionChannel();
        if (WlanBand.N.equals(bandChannel.getBand())
              && !UnknownChannel.INSTANCE.equals(currentExtensionChannel)) {
            if (InvalidChannel.INSTANCE.equals(bandChannel.getChannel().extendAbove())) {
                this.extensionChannel.setValue(bandChannel.getChannel().extendBelow());
            } else {
                this.extensionChannel.setValue(bandChannel.getChannel().extendAbove());
            }
        }
    }

    @Override
    public BandChannel getBestBandChannel() {
        BandChannel bc = getBandChannel();
        WlanBand band = bc.getBand();
        Channel channel = bc.getChannel();
        Channel extensionChannel = getExtensionChannel();
        // Returns a three-part band channel only for band N with a known extension channel;
        // otherwise it returns band and channel alone, even if an extension channel is stored.
        if (WlanBand.N.equals(band) && extensionChannel.isKnown()) {
            return new BandChannel(band, channel, extensionChannel);
        }
        return new BandChannel(band, channel);
    }

}
