/*
 * Immutable record of one observed access point, built from raw information-element bytes together
 * with their parsed set. The constructor requires the bytes to reparse to exactly that set, unless
 * the bytes are empty. Network and security come from explicit Optionals when present and
 * otherwise from the elements. The channel prefers the elements and falls back to the argument.
 * Bands are taken as given, or derived from the elements and channel when null, and the known band
 * with the highest ordinal is picked as the primary band. create interns instances through a
 * static cache under a lock, and freeze and unFreeze go through create to return new instances.
 * Equality covers the MAC, network, channel, bands, security, freeze time and element set, but not
 * the raw bytes.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.ExtendedSupportedRatesInformationElement;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.InformationElementParser;
import com.sellenia.wifi.ie.RsnInformationElement;
import com.sellenia.wifi.ie.SsidInformationElement;
import com.sellenia.wifi.ie.SupportedRatesInformationElement;
import com.sellenia.wifi.ie.VhtCapInformationElement;
import com.sellenia.wifi.ie.VhtOperationInformationElement;
import com.sellenia.wifi.ie.WpaInformationElement;
import com.sellenia.wifi.ie.he.HECapInformationElement;
import com.sellenia.wifi.ie.he.HEOperationInformationElement;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.ie.helper.OperationInformationElementHelper;
import com.sellenia.wifi.rate.RateCalculatorFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class AccessPointMeasurement implements GenericDeviceMeasurement<MACAddress> {

  /**
   * Half-width of the window used by hasSameFreezeTime, so the matching interval spans two seconds
   * in total.
   */
  public static final Duration LEGACY_FREEZE_TIME_WINDOW = Duration.seconds(1);

  /**
   * Shared across all instances, and in this class touched only inside the synchronized block in
   * create.
   */
  private static final UnsynchronizedCache<AccessPointMeasurement> CACHE =
      new UnsynchronizedCache<>();

  private final MACAddress mac;
  private final Network network;
  private final Channel channel;
  private final Set<WlanBand> wlanBands;
  private final BandChannel bandChannelForHighestBand;
  private final Security security;
  private final TimePoint freezeTime;

  /**
   * Holds the bytes the parser wrote back, not the caller's array.
   */
  private final byte[] informationElementBytes;
  private final Set<InformationElement> informationElements;
  private final InformationElementLookup informationElementByClassLookup;

  public AccessPointMeasurement(
      MACAddress mac,
      Optional<Network> network,
      Channel channel,
      Collection<WlanBand> bands,
      Optional<Security> security,
      TimePoint freezeTime,
      byte[] informationElementBytes,
      Set<InformationElement> informationElements) {
    if (mac == null) {
      throw new IllegalArgumentException("mac null");
    }
    if (network == null) {
      throw new IllegalArgumentException("network null, use N");
    }
    if (channel == null) {
      throw new IllegalArgumentException("channel null");
    }
    if (security == null) {
      throw new IllegalArgumentException("security null, use Optional.absent() instead of null");
    }
    if (informationElementBytes == null) {
      throw new IllegalArgumentException("null informationElementBytes");
    }
    if (informationElements == null) {
      throw new IllegalArgumentException("null informationElements");
    }

    // Sized to the input, and receives the parser's output bytes, which become the stored byte
    // array.
    final var parsedBytes = new ByteArrayOutputStream(informationElementBytes.length);
    final var ies = InformationElementParser
        .DEFAULT_PARSER_STATIC.parse(informationElementBytes, false, parsedBytes);
    // The check is skipped for an empty byte array, so empty bytes may come with any element set,
    // while non-empty bytes must reparse to an equal set or construction throws.
    if (informationElementBytes.length != 0 && !informationElements.equals(ies)) {
      throw new BytesDifferFromInformationElementsException();
    }
    // Copied into a new set and wrapped unmodifiable, so later changes to the caller's set do not
    // reach this object.
    this.informationElements = Collections.unmodifiableSet(new HashSet<>(informationElements));
    this.mac = mac;
    this.freezeTime = freezeTime;
    this.informationElementBytes = parsedBytes.toByteArray();
    informationElementByClassLookup = new InformationElementLookup(informationElements);
    // Explicit network and security values win over the elements, whereas for the channel the
    // elements win and the argument is only the fallback.
    this.network = parseNetwork(informationElementByClassLookup, network);
    this.security = parseSecurity(informationElementByClassLookup, security);
    this.channel = parseChannel(informationElementByClassLookup, channel);
    // A non-null collection, even an empty one, is used as is, and only null triggers derivation
    // from the elements.
    if (bands != null) {
      this.wlanBands = Collections.unmodifiableSet(new HashSet<>(bands));
    } else {
      this.wlanBands =
        Collections.unmodifiableSet(parseWlanBands(informationElementByClassLookup, this.channel));
    }
    // Picks the known band with the largest ordinal, and stays UNKNOWN if no band is known. For
    // {UNKNOWN, B, G}, whichever of B and G is declared later in WlanBand is chosen.
    var highestBand = WlanBand.UNKNOWN;
    for (var b : wlanBands) {
      if (b.isKnown()) {
        if (!highestBand.isKnown() || highestBand.ordinal() < b.ordinal()) {
          highestBand = b;
        }
      }
    }
    bandChannelForHighestBand = new BandChannel(highestBand, this.channel);
  }

  /**
   * Thrown if IE byte array and IE set don't match.
   */
  public static class BytesDifferFromInformationElementsException
      extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;
    public BytesDifferFromInformationElementsException() {
      super("serializable IE data differs from parsed IEs");
    }
  }

  /**
   * The argument is used only when the channel parsed from the operation elements is not known.
   */
  private Channel parseChannel(InformationElementLookup lookup, Channel defaultChannel) {
    Channel ch = OperationInformationElementHelper.parseChannel(lookup);
    if (ch.isKnown()) {
      return ch;
    } else {
      return defaultChannel;
    }
  }

  private static Network parseNetwork(
      InformationElementLookup lookup, Optional<Network> customNetwork) {
    if (customNetwork.isPresent()) {
      return customNetwork.get();
    }

    SsidInformationElement ssidIe =
        lookup.getInformationElement(SsidInformationElement.class);
    if (ssidIe != null) {
      return new Network(ssidIe.getSsid());
    }
    // Without an explicit network or an SSID element, the result is a network with an empty name.
    return new Network("");
  }

  private static Security parseSecurity(
      InformationElementLookup lookup, Optional<Security> customSecurity) {
    if (customSecurity.isPresent()) {
      return customSecurity.get();
    }

    RsnInformationElement rsnIe =
        lookup.getInformationElement(RsnInformationElement.class);
    // An RSN element takes precedence over a WPA element. RSN gives WPA3 when it reports WPA3
    // personal and WPA2 otherwise, and with neither element the result is no security.
    if (rsnIe != null) {
      if (rsnIe.isWpa3PersonalSecurity()) {
        return Security.wpa3();
      }
      return Security.wpa2();
    }
    WpaInformationElement wpaIe =
      lookup.getInformationElement(WpaInformationElement.class);
    if (wpaIe != null) {
      return Security.wpa();
    }
    return Security.none();
  }

  private static Set<WlanBand> parseWlanBands(
      InformationElementLookup lookup, Channel channel) {

    final var retVal = new HashSet<WlanBand>();
    // Only a channel in FrequencyBand.FIVE counts as 5 GHz, and everything else takes the non-5
    // GHz branch.
    final var isFiveGig = FrequencyBand.FIVE.equals(FrequencyBand.forChannel(channel));

    final var srie = lookup.getInformationElement(SupportedRatesInformationElement.class);
    final var xsrie = lookup.getInformationElement(ExtendedSupportedRatesInformationElement.class);

    if (!isFiveGig) {
      // B is added only outside 5 GHz, and one supported B rate in either rates element is enough,
      // so the loop stops at the first match.
      for (Double r : DataRate.getBDataRates()) {
        if ((srie != null && srie.isSupported(r)) || (xsrie != null && xsrie.isSupported(r))) {
          retVal.add(WlanBand.B);
          break;
        }
      }
    }
    // The same A/G rate list yields A on 5 GHz and G elsewhere.
    for (Double r : DataRate.getAGDataRates()) {
      if ((srie != null && srie.isSupported(r)) || (xsrie != null && xsrie.isSupported(r))) {
        retVal.add(isFiveGig ? WlanBand.A : WlanBand.G);
        break;
      }
    }

    // N is added for an HT capability or operation element, whatever the band.
    if (lookup.getInformationElement(HtCapInformationElement.class) != null
          || lookup.getInformationElement(HtOperationInformationElement.class) != null) {
      retVal.add(WlanBand.N);
    }

    // AC is added only on 5 GHz, even if VHT elements appear elsewhere.
    if (isFiveGig) {
      if (lookup.getInformationElement(VhtCapInformationElement.class) != null
          || lookup.getInformationElement(VhtOperationInformationElement.class) != null) {
        retVal.add(WlanBand.AC);
      }
    }

    // AX is added for either HE element on any band.
    if (lookup.getInformationElement(HECapInformationElement.class) != null
        || lookup.getInformationElement(HEOperationInformationElement.class) != null) {
        retVal.add(WlanBand.AX);
    }

    return retVal;
  }

  public InformationElementLookup getIELookup() {
    return informationElementByClassLookup;
  }

  public <T extends InformationElement> T getInformationElement(Class<T> klass) {
    return informationElementByClassLookup.getInformationElement(klass);
  }

  public byte[] getInformationElementBytes() {
    // Returns a copy, so callers cannot alter the stored bytes.
    return Arrays.copyOf(informationElementBytes, informationElementBytes.length);
  }

  public Set<InformationElement> getInformationElements() {
    return informationElements;
  }

  @Override
  public MACAddress getMac() {
    return mac;
  }

  public Network getNetwork() {
    return network;
  }

  public Channel getChannel() {
    return channel;
  }

  public WlanBand getWlanBand() {
    // Can be UNKNOWN when no known band was found.
    return bandChannelForHighestBand.getBand();
  }

  public Set<WlanBand> getAllWlanBands() {
    return wlanBands;
  }

  public BandChannel getBandChannel() {
    return bandChannelForHighestBand;
  }

  public Security getSecurity() {
    return security;
  }

  @Override
  public TimePoint getFreezeTime() {
    return freezeTime;
  }

  @Override
  public boolean isFrozen() {
    // A null freeze time means the measurement is not frozen.
    return freezeTime != null;
  }

  @Override
  public AccessPointMeasurement freeze(TimePoint freezeTime) {
    // Freezing twice throws. The result comes from create with the stored network, security and
    // bands, so it may be an existing cached instance.
    if (isFrozen()) {
      throw new IllegalArgumentException("already frozen");
    }
    return create(mac, Optional.of(network), getChannel(), getAllWlanBands(),
            Optional.of(security), freezeTime, informationElementBytes);
  }

  @Override
  public AccessPointMeasurement unFreeze() {
    if (!isFrozen()) {
      throw new IllegalArgumentException("Radio is not frozen");
    }
    // Same as freeze, but with a null freeze time.
    return create(mac, Optional.of(network), getChannel(), getAllWlanBands(),
        Optional.of(security), null, informationElementBytes);
  }

  private boolean freezeTimesEqual(TimePoint myFreezeTime, TimePoint otherFreezeTime) {
    // Two nulls count as equal, and a null on only one side does not.
    return (myFreezeTime == null && otherFreezeTime == null)
            || (myFreezeTime != null && myFreezeTime.equals(otherFreezeTime));
  }

  public DataRate getMaxDataRate() {
    // When no rate calculator exists for the primary band, the result is UnknownDataRate.
    final var rateFactory = RateCalculatorFactory.getFor(getWlanBand());
    if (rateFactory != null) {
      return DataRate.megaBitsPerSecond(
          rateFactory.getMaxPhysicalRate(getIELookup(), getChannel().getBandwidth()));
    }
    return UnknownDataRate.INSTANCE;
  }

  /**
   * Checks whether the other measurement's freeze time lies within
   * LEGACY_FREEZE_TIME_WINDOW on either side of this measurement's freeze time.
   */
  public boolean hasSameFreezeTime(AccessPointMeasurement other) {
    // Requires this measurement to be frozen. The interval is closed, so a difference of exactly
    // one second still matches.
    var freezeInterval = TimeInterval.closed(
        freezeTime.minus(LEGACY_FREEZE_TIME_WINDOW),
        freezeTime.plus(LEGACY_FREEZE_TIME_WINDOW));
    return freezeInterval.includes(other.getFreezeTime());
  }

  public int getMaxSpatialStreamCount() {
    // Uses the primary band together with this measurement's elements.
    return CapabilityInformationElementHelper
        .getSpatialStreamCount(getWlanBand(), getIELookup());
  }

  /**
   * Returns the cached measurement equal to the one described by the arguments,
   * creating and caching a new one if none is cached yet.
   */
  public static AccessPointMeasurement create(
      MACAddress mac,
      Optional<Network> network,
      Channel channel,
      Collection<WlanBand> bands,
      Optional<Security> security,
      TimePoint freezeTime,
      byte[] informationElementBytes) {

    // The lock makes lookup and insertion one step for all callers of create. The bytes are parsed
    // here once, and that set is handed to the constructor.
    synchronized (CACHE) {
      final var ies = InformationElementParser
          .DEFAULT_PARSER_STATIC.parse(informationElementBytes);
      // This instance serves only as the lookup key, and an equal, separately built instance is
      // the one stored.
      final var key = new AccessPointMeasurement(
          mac, network, channel, bands, security, freezeTime, informationElementBytes, ies);
      final var cachedValue = CACHE.get(key);
      if (cachedValue != null) {
        return cachedValue;
      }
      final var newAccessPointMeasurement = new AccessPointMeasurement(
          mac, network, channel, bands, security, freezeTime, informationElementBytes, ies);
      CACHE.put(newAccessPointMeasurement);
      return newAccessPointMeasurement;
    }
  }

  @Override
  public int hashCode() {
    // A null freeze time hashes as 0. The same fields as in equals are combined with XOR, which
    // keeps hashCode consistent with equals.
    int freezeTimeHash = freezeTime == null ? 0 : freezeTime.hashCode();
    return mac.hashCode() ^ network.hashCode()
        ^ channel.hashCode() ^ wlanBands.hashCode() ^ security.hashCode()
        ^ freezeTimeHash ^ informationElements.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so an instance of a subclass is never equal to one of this
    // class.
    if (!obj.getClass().equals(getClass())) {
      return false;
    }

    AccessPointMeasurement that = (AccessPointMeasurement) obj;
    return that.mac.equals(mac)
        && that.network.equals(network)
        && that.channel.equals(channel)
        && that.wlanBands.equals(wlanBands)
        && that.getSecurity().equals(security)
        && freezeTimesEqual(freezeTime, that.freezeTime)
        && that.informationElements.equals(informationElements);
  }

  @Override
  public String toString() {
    // Shows only the primary band-channel rather than all bands, and omits the freeze time.
    return StringUtils.join(
        new Object[] {getMac(), getNetwork(), getBandChannel(), getSecurity(),
            getInformationElements()},
        ",");
  }
}
