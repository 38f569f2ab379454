/*
 * Collects the fields of an access point measurement through chained setters and turns them into
 * an AccessPointMeasurement, either through the static factory or through the constructor
 * directly. The setters keep mutable state until build, and that state can be reused with reset or
 * loaded from an existing measurement with cloneOf. The static create overloads cover the common
 * field combinations in one call. Several of them fill in band N when no band is given.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class AccessPointMeasurementBuilder {
	private MACAddress mac;
	/**
	 * Defaults describe an unknown measurement. Most constructors overwrite mac, network and
	 * channel at once.
	 */
	private Channel channel = UnknownChannel.getInstance();
	private Optional<Network> network = Optional.of(Network.UNKNOWN);
	private Set<WlanBand> bands = new HashSet<>();
	private Optional<Security> security = Optional.of(Security.unknown());
	private TimePoint freezeTime;
	/**
	 * Buffers information element bytes. Each setInformationElementBytes call appends to the
	 * buffer.
	 */
	private final ByteArrayOutputStream informationElementBytes = new ByteArrayOutputStream(32);


	/**
	 * Placeholder MAC, network name and channel 1, for callers that only care about some fields,
	 * such as accessPointMeasurement().
	 */
	public AccessPointMeasurementBuilder() {
		this(new MACAddress(0xdeadL), new Network("Network"), Channel.fromNumber(1));
	}
	
	public AccessPointMeasurementBuilder(MACAddress mac, Network network, Channel channel) {
		this.mac = mac;
		// A null network becomes an empty Optional, the same state unsetNetwork produces. The
		// channel is stored as given, null included.
		this.network = network == null ? Optional.empty() : Optional.of(network);
		this.channel = channel;
	}
	
	public AccessPointMeasurement build() {
		// An empty band set is passed as null, so a builder with no known band gives the
		// measurement no band set. toByteArray hands over a copy of the buffered bytes.
		return AccessPointMeasurement.create(this.mac, this.network, this.channel, !this.bands.isEmpty() ? this.bands : null, this.security, this.freezeTime, this.informationElementBytes.toByteArray());
	}
	
	public AccessPointMeasurement buildWithoutCache() {
		// Skips the static create factory and calls the constructor directly, passing an empty set
		// as the last argument.
		return new AccessPointMeasurement(this.mac, this.network, this.channel, !this.bands.isEmpty() ? this.bands : null, this.security, this.freezeTime, this.informationElementBytes.toByteArray(), Collections.emptySet());
	}
	
	/**
	 * Loads every field from apm into this builder. Information element bytes are appended, so any
	 * bytes already in the buffer stay in front of apm's.
	 */
	public AccessPointMeasurementBuilder cloneOf(AccessPointMeasurement apm) {
		setMac(apm.getMac());
		setChannel(apm.getChannel());
		setNetwork(apm.getNetwork());
		setAllWlanBands(apm.getAllWlanBands());
		setSecurity(apm.getSecurity());
		setFreezeTime(apm.getFreezeTime());
		setInformationElementBytes(apm.getInformationElementBytes());
		return this;
	}

	public AccessPointMeasurementBuilder setMac(MACAddress mac) {
		this.mac = mac;
		return this;
	}

	public AccessPointMeasurementBuilder setChannel(Channel channel) {
		this.channel = channel;
		return this;
	}

	public AccessPointMeasurementBuilder setNetwork(Network network) {
		// Optional.of throws on null. Use unsetNetwork to clear the network.
		this.network = Optional.of(network);
		return this;
	}
	public AccessPointMeasurementBuilder unsetNetwork() {
		this.network = Optional.empty();
		return this;
	}

	public AccessPointMeasurementBuilder setWlanBand(WlanBand band) {
		// Replaces any earlier bands. An unknown band leaves the set empty, so build passes null.
		bands.clear();
		if (band.isKnown()) {
			bands.add(band);
		}
		return this;
	}

	public AccessPointMeasurementBuilder addWlanBand(WlanBand band) {
		if (band.isKnown()) {
			this.bands.add(band);
		}
		return this;
	}
	
	/**
	 * Unknown bands in the input are dropped by addWlanBand. For example, [N, unknown] keeps only
	 * N.
	 */
	public AccessPointMeasurementBuilder setAllWlanBands(Collection<WlanBand> bands) {
		this.bands.clear();
		for (WlanBand band : bands) {
			this.addWlanBand(band);
		}
		return this;
	}

	public AccessPointMeasurementBuilder setSecurity(Security security) {
		this.security = Optional.of(security);
		return this;
	}
	
	public AccessPointMeasurementBuilder unsetSecurity() {
		this.security = Optional.empty();
		return this;
	}

	public AccessPointMeasurementBuilder setFreezeTime(TimePoint freezeTime) {
		this.freezeTime = freezeTime;
		return this;
	}

    /**
     * Clears state for reuse. Security goes back to unknown, but mac, network and channel become
     * null rather than the field defaults.
     */
    public void reset() {
        this.mac = null;
        this.network = null;
        this.channel = null;
        this.bands.clear();
        this.security  = Optional.of(Security.unknown());
        this.freezeTime = null;
        this.informationElementBytes.reset();
    }

    public Channel getChannel() {
        return channel;
    }

    public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, Security security) {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(mac, network, channel);
        // These overloads with no band argument fix the band to N.
        builder.setWlanBand(WlanBand.N);
        builder.setSecurity(security);
        return builder.build();
    }
    
    public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, Security security, TimePoint freezeTime) {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(mac, network, channel);
        builder.setWlanBand(WlanBand.N);
        builder.setSecurity(security);
        builder.setFreezeTime(freezeTime);
        return builder.build();
    }

	public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel) {
		// No band is set here, so the measurement gets null bands.
		return new AccessPointMeasurementBuilder(mac, network, channel).build();
	}

	public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, WlanBand band) {
		AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(mac, network, channel);
		builder.setWlanBand(band);
		return builder.build();
	}

	public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, WlanBand band, Security security) {
		AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(mac, network, channel);
		builder.setSecurity(security);
        builder.setWlanBand(band);
        return builder.build();
    }

	public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, WlanBand band, byte[] informationElementBytes) {
		AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(mac, network, channel);
		builder.setWlanBand(band);
		builder.setInformationElementBytes(informationElementBytes);
		return builder.build();
	}

	public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, WlanBand band, Security security, TimePoint freezeTime, byte[] informationElementBytes) {
		AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(mac, network, channel);
		builder.setWlanBand(band);
		builder.setSecurity(security);
		builder.setFreezeTime(freezeTime);
		builder.setInformationElementBytes(informationElementBytes);
		return builder.build();
	}


	public AccessPointMeasurementBuilder setInformationElementBytes(byte[] bytes) {
		try {
			// OutputStream.write(byte[]) declares IOException, which a ByteArrayOutputStream does
			// not raise. A null array throws NullPointerException.
			this.informationElementBytes.write(bytes);
		} catch (IOException e) {
			// should never happen, writing to in-memory stream
		}
		return this;
	}

	/**
	 * Fluent entry point that starts from the placeholder defaults of the no-argument constructor.
	 */
	public static AccessPointMeasurementBuilder accessPointMeasurement() {
		return new AccessPointMeasurementBuilder();
	}
}
