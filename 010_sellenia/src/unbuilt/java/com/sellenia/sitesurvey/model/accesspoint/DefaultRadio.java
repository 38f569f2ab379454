/*
 * Models a measured radio as an ordered list of access point measurements plus a channel
 * configuration, both held in properties bound to eventContext(). Most queries scan the list:
 * channel, 802.11n data and BSSIDs come from the measurements, and band channel results pass
 * through the configuration, which defaults to the measured one. Adding a measurement enforces
 * that all measurements share the same frozenness. The list views handed out are fresh copies, so
 * callers may reorder them without touching the radio.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.entity.undo.support.UndoableValueList;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultRadio extends AbstractRadio implements IAccessPointMeasurementGroup {

    /**
     * Insertion order matters: getOriginalBandChannel falls back to the last entry and
     * getDefaultNRadioInformation searches from the end.
     */
    private UndoableValueList<AccessPointMeasurement> measurements = new UndoableValueList<AccessPointMeasurement>(
          eventContext());

    private UndoableValueProperty<ChannelConfiguration> channelConfiguration = new UndoableValueProperty<ChannelConfiguration>(
          eventContext(), MeasuredChannelConfiguration.INSTANCE);

    /**
     * Each measurement goes through addMeasurement, so repeats are skipped and a mix of frozen and
     * unfrozen measurements throws IllegalArgumentException.
     */
    public static DefaultRadio createWithMeasurements(AccessPointMeasurement... measurements) {
        DefaultRadio accessPoint = new DefaultRadio();
        for (AccessPointMeasurement measurement : measurements) {
            accessPoint.addMeasurement(measurement);
        }
        return accessPoint;
    }

    @Override
    public Channel getChannel() {
        // Configured channel, not the measured one; see getBandChannel.
        return getBandChannel().getChannel();
    }

    /**
     * The original band channel adjusted by the channel configuration.
     */
    @Override
    public BandChannel getBandChannel() {
        return actualBandChannel(getOriginalBandChannel());
    }

    /**
     * Prefers the first 802.11n measurement, otherwise uses the last measurement.
     */
    @Override
    public BandChannel getOriginalBandChannel() {
        // Example: two non-N measurements A then B give B's band channel; A, then an N
        // measurement, then B give the N one's; an empty list gives BandChannel.UNKNOWN.
        if (measurements.size() == 0) {
            return BandChannel.UNKNOWN;
        }
        for (AccessPointMeasurement each : measurements) {
            BandChannel bandChannel = each.getBandChannel();
            if (bandChannel.getBand().equals(WlanBand.N))
                return bandChannel;
        }
        return measurements.get(measurements.size() - 1).getBandChannel();
    }

    /**
     * Keeps the band of the given value and swaps in the channel that the current configuration
     * maps the measured channel to.
     */
    private BandChannel actualBandChannel(BandChannel bandChannel) {
        ChannelConfiguration configuration = this.channelConfiguration.getValue();
        Channel channel = configuration.configuredChannel(bandChannel.getChannel());
        return bandChannel.onChannel(channel);
    }

    @Override
    public boolean isFrozen() {
        // Returns true as soon as one measurement is frozen; addMeasurement keeps all of them
        // alike, so one is enough.
        for (AccessPointMeasurement apm : measurements) {
            if (apm.isFrozen()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSourceOf(AccessPointMeasurement apm) {
        return measurements.contains(apm);
    }

    @Override
    public void addMeasurement(AccessPointMeasurement measurement) {
        // Duplicates are dropped before validation, so re-adding an existing measurement never
        // throws.
        if (measurements.contains(measurement)) {
            return;
        }
        validateConsistencyWithFrozenness(measurement);
        measurements.add(measurement);
    }

    private void validateConsistencyWithFrozenness(AccessPointMeasurement measurement) {
        // The first measurement sets the frozenness that all later ones must match; for example,
        // after a frozen one, adding an unfrozen one throws.
        if (measurements.size() == 0) {
            return;
        }
        if (!isFrozen() && measurement.isFrozen()) {
            throw new IllegalArgumentException("inconsistency between measurements");
        }
        if (isFrozen() && !measurement.isFrozen()) {
            throw new IllegalArgumentException("inconsistency between measurements");
        }
    }

    @Override
    public List<AccessPointMeasurement> listAccessPointMeasurements() {
        // Returns a new list sized to the current count, so callers such as
        // getDefaultNRadioInformation can reverse it without changing the radio's own list.
        ArrayList<AccessPointMeasurement> ret = new ArrayList<AccessPointMeasurement>(measurements.size());
        return (List) CollectionUtils.addAll(ret, measurements.iterator());
    }

    @Override
    public void removeMeasurement(AccessPointMeasurement measurement) {
        measurements.remove(measurement);
    }

    @Override
    public boolean contains(AccessPointMeasurement measurement) {
        // Same test as isSourceOf: list membership by equals.
        return isSourceOf(measurement);
    }

    @Override
    public List<AccessPointMeasurement> getMeasurements() {
        return listAccessPointMeasurements();
    }

    public boolean isEmpty() {
        return measurements.isEmpty();
    }

    @Override
    public Iterator<MACAddress> macAddressIterator() {
        // Yields one MAC per measurement in list order, so a BSSID seen in several measurements
        // repeats; listBssIdValues gives the distinct ones.
        return new Iterator<MACAddress>() {

            private Iterator<AccessPointMeasurement> measurementIterator = measurements.iterator();

            @Override
            public boolean hasNext() {
                return measurementIterator.hasNext();
            }

            @Override
            public MACAddress next() {
                return measurementIterator.next().getMac();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("cannot remove via this iterator");
            }
        };
    }

    @Override
    public int measurementCount() {
        return measurements.size();
    }

    @Override
    public List<MACAddress> listBssIdValues() {
        // Distinct BSSIDs by equals, sorted by their natural order.
        List<MACAddress> bssIdList = new ArrayList<MACAddress>();
        for (AccessPointMeasurement measurement : measurements) {
            MACAddress bssid = measurement.getMac();
            if (!bssIdList.contains(bssid)) {
                bssIdList.add(measurement.getMac());
            }
        }
        Collections.sort(bssIdList);
        return bssIdList;
    }

    public List<Network> listNetworks() {
        // Distinct networks by equals, then sorted in natural order; listChannels below does the
        // same for channels.
        List<Network> networks = new ArrayList<Network>();
        for (AccessPointMeasurement measurement : measurements) {
            Network network = measurement.getNetwork();
            if (!networks.contains(network)) {
                networks.add(network);
            }
        }
        Collections.sort(networks);
        return networks;
    }

    public Map<Network, Set<Security>> listNetworksWithSecurities() {
        // Every network seen gets an entry, even when all its securities are unknown, in which
        // case its set stays empty.
        Map<Network, Set<Security>> networks = new HashMap<Network, Set<Security>>();
        for (AccessPointMeasurement measurement : measurements) {
            Network network = measurement.getNetwork();
            Security security = measurement.getSecurity();
            Set<Security> securities = getSecuritiesForNetwork(networks, network);
            if (security.isKnown()) {
                securities.add(security);
            }
        }
        return networks;
    }

    private Set<Security> getSecuritiesForNetwork(Map<Network, Set<Security>> networks, Network network) {
        Set<Security> securities = networks.get(network);
        if (securities == null) {
            securities = new HashSet<Security>();
            networks.put(network, securities);
        }
        return securities;
    }

    public List<Channel> listChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        for (AccessPointMeasurement measurement : measurements) {
            Channel channel = measurement.getChannel();
            if (!channels.contains(channel)) {
                channels.add(channel);
            }
        }
        Collections.sort(channels);
        return channels;
    }

    public List<AccessPointMeasurement> findMeasurementsByMac(MACAddress macAddress) {
        List<AccessPointMeasurement> measurementsByMac = new ArrayList<AccessPointMeasurement>();
        for (AccessPointMeasurement accessPointMeasurement : measurements) {
            // Matches by MAC equality; findNetworksByMac and findSecuritiesByMacAndNet build on
            // this subset.
            if (accessPointMeasurement.getMac().equals(macAddress)) {
                measurementsByMac.add(accessPointMeasurement);
            }
        }
        return measurementsByMac;
    }

    public List<Network> findNetworksByMac(MACAddress macAddress) {
        List<Network> networks = new ArrayList<Network>();
        for (AccessPointMeasurement apMeasurement : findMeasurementsByMac(macAddress)) {
            Network network = apMeasurement.getNetwork();
            if (!networks.contains(network)) {
                networks.add(network);
            }
        }
        return networks;
    }

    public List<Security> findSecuritiesByMacAndNet(MACAddress mac, Network network) {
        List<Security> securities = new ArrayList<Security>();
        // Keeps each known security once per matching measurement, so the same security can appear
        // several times.
        for (AccessPointMeasurement apMeasurement : findMeasurementsByMac(mac)) {
            if (!apMeasurement.getNetwork().equals(network)) {
                continue;
            }
            Security security = apMeasurement.getSecurity();
            if (security.isKnown()) {
                securities.add(security);
            }
        }
        return securities;
    }

    public void setChannelConfiguration(ChannelConfiguration newConfiguration) {
        // Changing the configuration changes what getBandChannel, getChannel, getBestBandChannel
        // and getDefaultNRadioInformation return, since those read it on every call.
        channelConfiguration.setValue(newConfiguration);
    }

    public ChannelConfiguration getChannelConfiguration() {
        return channelConfiguration.getValue();
    }

    public List<BandChannel> listBandChannels() {
        List<BandChannel> bandChannels = new ArrayList<BandChannel>();
        for (AccessPointMeasurement each : measurements) {
            BandChannel bandChannel = each.getBandChannel();
            if (!bandChannels.contains(bandChannel)) {
                bandChannels.add(bandChannel);
            }
        }
        // Orders by channel number only; Collections.sort is stable, so band channels on the same
        // number keep the order they were first seen in.
        Collections.sort(bandChannels, new Comparator<BandChannel>() {

            @Override
            public int compare(BandChannel o1, BandChannel o2) {
                Integer chNum1 = o1.getChannel().getNumber();
                Integer chNum2 = o2.getChannel().getNumber();
                return chNum1.compareTo(chNum2);
            }
        });
        return bandChannels;
    }

    @Override
    public String toString() {
        return "<radio : " + formatMeasurements() + ">";
    }

    /**
     * Example: measurements a and b give <a,b>, which toString wraps as <radio : <a,b>>; no
     * measurements give <>.
     */
    private String formatMeasurements() {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        for (int i = 0; i < measurements.size(); i++) {
            buf.append(measurements.get(i).toString());
            if (i < measurements.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(">");
        return buf.toString();
    }

    @Override
    public void appendChannels(Set<Channel> resultsSet) {
        // Uses the raw measured channels, not the configured ones, then adds the override channel
        // when the configuration is an OverridingChannelConfiguration.
        for (AccessPointMeasurement apm : listAccessPointMeasurements()) {
            resultsSet.add(apm.getChannel());
        }
        if (getChannelConfiguration() instanceof OverridingChannelConfiguration) {
            OverridingChannelConfiguration conf = (OverridingChannelConfiguration)getChannelConfiguration();
            resultsSet.add(conf.getChannel());
        }
    }

    public boolean hasUserDefinedPosition() {
        // True only when the position's runtime class is exactly Position; an instance of any
        // subclass yields false.
        return Position.class.equals(getPosition().getClass());
    }

    public static Specification<Radio> createDefaultAccessPointSpecification() {
        return new Specification<Radio>() {
            @Override
            public boolean matches(Radio t) {
                // Matches by runtime type, so subclasses of DefaultRadio also match.
                return t instanceof DefaultRadio;
            }
        };
    }

    public static Specification<Radio> createFrozenAccessPointSpecification() {
        return new Specification<Radio>() {
            @Override
            public boolean matches(Radio ap) {
                // Delegates to each radio's own isFrozen, which for this class means its
                // measurements are frozen.
                return ap.isFrozen();
            }
        };
    }

    @Override
    public Radio copy() {
        // Only the measurements, added as the same objects, and the channel configuration are set
        // on the copy; addMeasurement re-runs the frozenness check, which passes because the
        // source list already satisfies it.
        DefaultRadio accessPoint = new DefaultRadio();
        for (AccessPointMeasurement apm : measurements) {
            accessPoint.addMeasurement(apm);
        }
        accessPoint.setChannelConfiguration(getChannelConfiguration());
        return accessPoint;
    }

    @Override
    public boolean isSimulated() {
        return false;
    }

    /**
     * Collects the distinct 802.11n information of measurements on band N, in list order.
     */
    public List<NRadioInformation> listNRadioInformation() {
        List<NRadioInformation> results = new ArrayList<NRadioInformation>();
        List<AccessPointMeasurement> measurements = listAccessPointMeasurements();
        for (AccessPointMeasurement each : measurements) {
            if (each.getBandChannel().getBand().equals(WlanBand.N)) {
                NRadioInformation radioInformation = each.getNRadioInformation();
                if (!results.contains(radioInformation))
                    results.add(radioInformation);
            }
        }
        return results;
    }

    /**
     * Uses the latest measurement that has 802.11n information, with its
     * extension channel adjusted by the channel configuration.
     */
    public NRadioInformation getDefaultNRadioInformation() {
        List<AccessPointMeasurement> accessPointMeasurements = listAccessPointMeasurements();
        // Reversed so the latest measurement is tried first; the reversal only affects the copied
        // list.
        Collections.reverse(accessPointMeasurements);
        for (AccessPointMeasurement each : accessPointMeasurements) {
            NRadioInformation candidate = each.getNRadioInformation();
            if (NullNRadioInformation.INSTANCE.equals(candidate))
                continue;
            Channel extensionChannel = getChannelConfiguration().configuredExtensionChannel(each.getChannel(),
                  candidate.getExtensionChannel());
            // Rebuilds the information only when the configuration changed the extension channel,
            // keeping every other field; otherwise the measured object is returned as is.
            if (!candidate.getExtensionChannel().equals(extensionChannel)) {
                candidate = new NRadioInformation(candidate.isChannelBondingSupported(),
                      candidate.isShortGuardInterval(), candidate.isShortGuardIntervalForBondedChannels(),
                      candidate.isGreenfieldMode(), extensionChannel,
                      candidate.getMaxSupportedMcsIndex());
            }
            return candidate;
        }
        return NullNRadioInformation.INSTANCE;
    }

    @Override
    public BandChannel getBestBandChannel() {
        // Starts from getBandChannel and the default 802.11n information; when that has a known
        // extension channel, the channel and extension channel pass through configuredChannel and
        // configuredExtensionChannel, otherwise the result holds just band and channel.
        BandChannel bandChannel = getBandChannel();
        WlanBand band = bandChannel.getBand();
        Channel channel = bandChannel.getChannel();
        NRadioInformation htInfo = getDefaultNRadioInformation();
        if (!htInfo.isNull() && htInfo.getExtensionChannel().isKnown()) {
            Channel extensionChannel = htInfo.getExtensionChannel();
            ChannelConfiguration channelConfiguration = getChannelConfiguration();
            Channel effectiveChannel = channelConfiguration.configuredChannel(channel);
            Channel effectiveExtensionChannel = channelConfiguration.configuredExtensionChannel(channel,
                  extensionChannel);
            return new BandChannel(band, effectiveChannel, effectiveExtensionChannel);
        }
        return new BandChannel(band, channel);
    }

}
