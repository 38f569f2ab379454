/*
 * Models a Wi-Fi radio built only from the access point measurements it holds. The reported band
 * channel comes from the measurement whose WLAN band ranks highest, with its channel passed
 * through the current channel configuration. Network, security, channel and band-channel listings,
 * information elements and the broadcast name are all read from that same measurement list. The
 * channel configuration lives in an undoable property that starts as the measured configuration,
 * and copies carry it across with the measurements. Equality and hashing ignore measurement order
 * and the ID.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.ReadOnlyIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.AerohiveInformationElement;
import com.sellenia.wifi.ie.AiroNetInformationElement;
import com.sellenia.wifi.ie.ArubaInformationElement;
import com.sellenia.wifi.ie.ExtremeNetworksInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.MistInformationElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class MeasuredWifiRadio extends MeasuredRadio<MACAddress, AccessPointMeasurement> implements IAccessPointMeasurementGroup, WifiRadio {

    /**
     * Each measurement goes through addMeasurement in argument order, so calling with no arguments
     * gives an empty radio whose original band channel is BandChannel.UNKNOWN.
     */
    public static MeasuredWifiRadio createWithMeasurements(AccessPointMeasurement ... measurements) {
        MeasuredWifiRadio radio = new MeasuredWifiRadio();
        for(AccessPointMeasurement measurement: measurements) {
            radio.addMeasurement(measurement);
        }
        return radio;
    }

    /**
     * Applies Elements.of to the iterator and hands the result to another factory method, so the
     * radio sees the elements the iterator yields from its current position.
     */
    public static MeasuredWifiRadio createWithMeasurements(Iterator<AccessPointMeasurement> measurements) {
        return createWithMeasurements(Elements.of(measurements));
    }

    public static MeasuredWifiRadio createWithMeasurements(Iterable<AccessPointMeasurement> measurements) {
        MeasuredWifiRadio radio = new MeasuredWifiRadio();
        for(AccessPointMeasurement measurement: measurements) {
            radio.addMeasurement(measurement);
        }
        return radio;
    }

    /**
     * Starts as MeasuredChannelConfiguration.INSTANCE, so reads never find an unset holder unless
     * a caller stores one; every write goes through setChannelConfiguration.
     */
    private UndoableProperty<AbstractRadio, ChannelConfiguration> channelConfiguration = new UndoableProperty<AbstractRadio, ChannelConfiguration>(
            this, MeasuredChannelConfiguration.INSTANCE);

    public MeasuredWifiRadio() {
        this(new ID());
    }

    public MeasuredWifiRadio(ID id) {
        super(id);
    }

    public FrequencyBand getFrequencyBand() {
        return getChannel().getFrequencyBand();
    }

    public Channel getChannel() {
        return getBandChannel().getChannel();
    }

    /**
     * Takes the original band channel and replaces only its channel with whatever the current
     * configuration yields for it, so a configuration change moves the reported channel without
     * touching any measurement.
     */
    public BandChannel getBandChannel() {
        return actualBandChannel(getOriginalBandChannel());
    }

    /**
     * The size check runs first so that findByLatestTechnology is only called when there is at
     * least one measurement to pick from.
     */
    public BandChannel getOriginalBandChannel() {
        if (measurements.size() == 0)
            return BandChannel.UNKNOWN;
        else
            return findByLatestTechnology(measurements.iterator()).getBandChannel();
    }

    /**
     * The channel configuration is read on every call, so a change to the configuration shows up
     * at once in getBandChannel, getChannel and getFrequencyBand.
     */
    private BandChannel actualBandChannel(BandChannel bandChannel) {
        ChannelConfiguration configuration = channelConfiguration.getValue();
        Channel channel = configuration.configuredChannel(bandChannel.getChannel());
        return bandChannel.onChannel(channel);
    }

    /**
     * Duplicates are dropped with equals through a linear contains check, then the list is sorted
     * by the natural order of Network, so the result does not depend on measurement order.
     */
    public List<Network> listNetworks() {
        List<Network> networks = new ArrayList<Network>();
        for (AccessPointMeasurement measurement : measurements) {
            Network network = measurement.getNetwork();
            if (!networks.contains(network))
                networks.add(network);
        }
        Collections.sort(networks);
        return networks;
    }

    /**
     * Every network measured gets an entry, even when none of its securities is known; for example
     * a network seen only with unknown security maps to an empty set.
     */
    public Map<Network, Set<Security>> listNetworksWithSecurities() {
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
            if (!channels.contains(channel))
                channels.add(channel);
        }
        Collections.sort(channels);
        return channels;
    }

    /**
     * Unlike listNetworks, the result is not sorted: networks appear in the order their
     * measurements are returned for that MAC, with repeats dropped.
     */
    public List<Network> findNetworksByMac(MACAddress macAddress) {
        List<Network> networks = new ArrayList<Network>();
        
        for(AccessPointMeasurement apMeasurement: findMeasurementsByMac(macAddress)) {
            Network network = apMeasurement.getNetwork();
            if (!networks.contains(network))
                networks.add(network);
        }
        return networks;
    }

    /**
     * Repeats are kept here, so two matching measurements with the same known security add that
     * security twice; measurements on other networks or with unknown security are skipped.
     */
    public List<Security> findSecuritiesByMacAndNet(MACAddress mac, Network network) {
        List<Security> securities = new ArrayList<Security>();
        for (AccessPointMeasurement apMeasurement : findMeasurementsByMac(mac)) {
            if(!apMeasurement.getNetwork().equals(network))
                continue;
            Security security = apMeasurement.getSecurity();
            if (security.isKnown())
                securities.add(security);
        }
        return securities;
    }

    public void setChannelConfiguration(ChannelConfiguration newConfiguration) {
       this.channelConfiguration.setValue(newConfiguration);
    }

    public ChannelConfiguration getChannelConfiguration() {
        return  this.channelConfiguration.getValue();
    }

    /**
     * Duplicates are dropped with equals before sorting, so the same channel number on two bands
     * still yields two entries.
     */
    public List<BandChannel> listBandChannels() {
        List<BandChannel> bandChannels = new ArrayList<BandChannel>();
        for (AccessPointMeasurement each : measurements) {
            BandChannel bandChannel = each.getBandChannel();
            if (!bandChannels.contains(bandChannel))
                bandChannels.add(bandChannel);
        }
        // Orders by primary channel number only, and Collections.sort is stable, so two band
        // channels with the same primary number keep the order they were first measured in.
        Collections.sort(bandChannels, new Comparator<BandChannel>() {
            public int compare(BandChannel o1, BandChannel o2) {
                Integer chNum1 = o1.getChannel().getPrimaryNumber();
                Integer chNum2 = o2.getChannel().getPrimaryNumber();
                return chNum1.compareTo(chNum2);
            }
        });
        return bandChannels;
    }

    /**
     * With two measurements the text looks like MeasuredWifiRadio<<m1,m2>>, because
     * formatMeasurements adds its own angle brackets inside the ones added here.
     */
    public String toString() {
        return getClass().getSimpleName() + "<" + formatMeasurements() + ">";
    }

    private String formatMeasurements() {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        for (int i = 0; i < measurements.size(); i++) {
            buf.append(measurements.get(i).toString());
            if (i < measurements.size() - 1)
                buf.append(",");
        }
        buf.append(">");
        return buf.toString();
    }

    /**
     * Adds the channel the radio reports now, and when the configuration is an override it also
     * adds the channel stored in that override, so callers collecting channels see both.
     */
    @Override
    public void appendChannels(Set<Channel> resultsSet) {
        resultsSet.add(getChannel());
        if (getChannelConfiguration() instanceof OverridingChannelConfiguration) {
            OverridingChannelConfiguration conf = (OverridingChannelConfiguration)getChannelConfiguration();
            resultsSet.add(conf.getChannel());
        }
    }

    /**
     * Uses instanceof, so subclasses of this radio also match.
     */
    public static Specification<Radio> createMeasuredRadioSpecification() {
        return new Specification<Radio>() {
            public boolean matches(Radio t) {
                return t instanceof MeasuredWifiRadio;
            }
        };
    }

    /**
     * The copy gets a fresh ID and the same measurement objects and configuration; the
     * measurements are added one by one, in list order.
     */
    @Override
    public AbstractRadio copy() {
        MeasuredWifiRadio accessPoint = new MeasuredWifiRadio();
        for (AccessPointMeasurement apm : measurements) {
            accessPoint.addMeasurement(apm);
        }
        accessPoint.setChannelConfiguration(getChannelConfiguration());
        return accessPoint;
    }
    
    /**
     * Builds from the given list instead of this radio's measurements, but keeps this radio's
     * channel configuration; the result gets a fresh ID.
     */
    public MeasuredWifiRadio copyWithMeasurements(List<AccessPointMeasurement> measurements) {
        MeasuredWifiRadio accessPoint = new MeasuredWifiRadio();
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

    @Override
    public Stream<InformationElement> informationElements() {
        return measurements.stream().flatMap(apm -> apm.getInformationElements().stream());
    }

    /**
     * Starts at 1, so a radio with no measurements, or whose measurements all report less than 1,
     * gives 1.
     */
    public int getMaxSpatialStreamCount() {
        int max = 1;
        for (AccessPointMeasurement each : measurements) {
            max = Math.max(max, each.getMaxSpatialStreamCount());
        }
        return max;
    }
    
    /**
     * The wrapper keeps callers from removing measurements through the iterator.
     */
    public Iterator<AccessPointMeasurement> iterator() {
        return new ReadOnlyIterator<AccessPointMeasurement>(measurements.iterator());
    }

    /**
     * Hashes the configuration value and a HashSet of the measurements, so order and repeats do
     * not change the hash, matching the order-free comparison in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((channelConfiguration == null) ? 0 : Objects.hashCode(channelConfiguration.getValue()));
        result = prime * result + ((measurements == null) ? 0 : new HashSet<AccessPointMeasurement>(measurements).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MeasuredWifiRadio other = (MeasuredWifiRadio) obj;
        if (channelConfiguration == null) {
            if (other.channelConfiguration != null) {
                return false;
            }
        } else if (!this.channelConfiguration.getValue().equals(other.channelConfiguration.getValue())) {
            return false;
        }
        if (measurements == null) {
            if (other.measurements != null) {
                return false;
            }
        }
        // The size check plus containsAll compares the lists without regard to order; for example
        // [a, b] and [b, a] are equal here.
        if (this.measurements.size() != other.measurements.size()) {
            return false;
        }
        if (!this.measurements.containsAll(other.measurements)) {
            return false;
        }
        return true;
    }

    /**
     * The gather step compares the two WLAN bands with the band comparator and keeps memo only
     * when it ranks strictly higher; on a tie value is returned, so among measurements on equally
     * ranked bands the later one met wins.
     */
    public static AccessPointMeasurement findByLatestTechnology(Iterator<AccessPointMeasurement> iterator) {
        return CollectionUtils.gather(iterator, new GatherOperation<AccessPointMeasurement, AccessPointMeasurement>() {
            @Override
            public AccessPointMeasurement perform(AccessPointMeasurement memo, final AccessPointMeasurement value) {
                int compare = WlanBand.getComparator().compare(memo.getWlanBand(), value.getWlanBand());
                if (compare > 0) {
                    return memo;
                } else if (compare < 0) {
                    return value;
                } else {
                    return value;
                }
            }
        });
    }

    /**
     * Measurements are checked in list order, and inside each one the five vendor element types
     * are tried in a fixed order; the first non-empty AP name found wins, so an earlier
     * measurement beats a later one regardless of which vendor element it carries.
     */
    @Override
    public Optional<String> getBroadcastedName() {
        for (AccessPointMeasurement apm : getMeasurements()) {
            AiroNetInformationElement airoNetInformationElement = apm.getInformationElement(AiroNetInformationElement.class);
            if (airoNetInformationElement != null && !airoNetInformationElement.getApName().isEmpty()) {
                return Optional.of(airoNetInformationElement.getApName());
            }

            ArubaInformationElement arubaInformationElement = apm.getInformationElement(ArubaInformationElement.class);
            if (arubaInformationElement != null && !arubaInformationElement.getAccessPointName().isEmpty()) {
                return Optional.of(arubaInformationElement.getAccessPointName());
            }

            ExtremeNetworksInformationElement extremeNetworksInformationElement = apm.getInformationElement(ExtremeNetworksInformationElement.class);
            if (extremeNetworksInformationElement != null && !extremeNetworksInformationElement.getAccessPointName().isEmpty()) {
                return Optional.of(extremeNetworksInformationElement.getAccessPointName());
            }

            AerohiveInformationElement aerohiveInformationElement = apm.getInformationElement(AerohiveInformationElement.class);
            if (aerohiveInformationElement != null && !aerohiveInformationElement.getAccessPointName().isEmpty()) {
                return Optional.of(aerohiveInformationElement.getAccessPointName());
            }
            MistInformationElement mistInformationElement = apm.getInformationElement(MistInformationElement.class);
            if (mistInformationElement != null && !mistInformationElement.getAccessPointName().isEmpty()) {
                return Optional.of(mistInformationElement.getAccessPointName());
            }
        }
        return Optional.empty();
    }

    @Override
    public RadioTechnology getRadioTechnology() {
        return RadioTechnology.IEEE802_11;
    }

    @Override
    public boolean isBluetooth() {
        return false;
    }

    @Override
    public boolean isWlanRadio() {
        return true;
    }

    /**
     * Same as copy but with the given ID, so the copy can stand in for this radio under that
     * identity.
     */
    @Override
    public AbstractRadio copyWithId(ID id) {
        MeasuredWifiRadio accessPoint = new MeasuredWifiRadio(id);
        for (AccessPointMeasurement apm : measurements) {
            accessPoint.addMeasurement(apm);
        }
        accessPoint.setChannelConfiguration(getChannelConfiguration());
        return accessPoint;
    }
}
