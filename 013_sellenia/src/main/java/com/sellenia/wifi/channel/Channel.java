/*
 * Models a Wi-Fi channel as a primary 20 MHz channel number and frequency, plus a center channel
 * number and a bandwidth, with a flag for the single Bluetooth entry. Static tables of known 2.4
 * GHz and 5 GHz channels are built once at class load. Every lookup by number, frequency or text
 * uses them, and a miss returns the UnknownChannel instance, not null. Wide channels come from a
 * known primary through wide, which hands the geometry check to IEEE80211ChannelConfigurationUtil.
 * extendAbove, extendBelow, fromLowBound and onPrimary all go through wide, and no field changes
 * after construction.
 */
package com.sellenia.wifi.channel;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class Channel implements Comparable<Channel> {

    /**
     * Distance in channel numbers from a primary to the 20 MHz channel that pairs with it to form
     * a 40 MHz channel. Half of it, 2, is the offset of the 40 MHz center, so 36 pairs with 40 and
     * is centered on 38.
     */
    public static final int EXTENSION_CHANNEL_OFFSET = 4;

    /**
     * All known non-Bluetooth 20 MHz channels, 2.4 GHz first and then 5 GHz; in each entry the
     * center equals the primary.
     */
    public static final List<Channel> KNOWN_CHANNELS = Collections
        .unmodifiableList(listKnownChannels());

    public static final List<Channel> KNOWN_BLUETOOTH_CHANNELS = Collections
        .unmodifiableList(listKnownBluetoothChannels());

    /**
     * Array copies that the lookups scan. Static initializers run top to bottom, so these must
     * stay declared after the lists they copy, or they would read a null list.
     */
    private static final Channel[] CHANNELS = KNOWN_CHANNELS
        .toArray(new Channel[KNOWN_CHANNELS.size()]);

    private static final Channel[] BLUETOOTH_CHANNELS = KNOWN_BLUETOOTH_CHANNELS
        .toArray(new Channel[KNOWN_BLUETOOTH_CHANNELS.size()]);

    /**
     * Initialized after the channel tables, which works only because the constructors that build
     * those tables never log.
     */
    private static final Logger LOG = Logger.getLogger(Channel.class);

    public static final String BLUETOOTH_CHANNEL_DESCRIPTION = "Bluetooth";

    private final int primaryNumber;
    private final Frequency primaryFrequency;
    private final int centerChannelNumber;
    private final ChannelBandwidth bandwidth;
    /**
     * Not final because only the five-argument constructor sets it, after the chained constructor
     * has run; otherwise it stays false. It takes part in equals and compareTo but not in
     * hashCode.
     */
    private boolean isBluetooth;

    private static List<Channel> listKnownChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        channels.addAll(known2GHzChannels());
        channels.addAll(known5GHzChannels());
        return channels;
    }

    private static List<Channel> listKnownBluetoothChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        channels.addAll(knownBluetoothChannel());
        return channels;
    }

    /**
     * Builds new instances on every call, with frequency 5000 + 5 × number MHz, e.g. 36 → 5180 and
     * 100 → 5500. The first loop steps by 2 (34 to 48) and the next two step by 4 (52 to 64, 100
     * to 144). Channels 149 to 165 are listed explicitly and fit the same formula (149 → 5745).
     */
    public static List<Channel> known5GHzChannels() {
        int baseFrequency = 5000;
        List<Channel> result = new ArrayList<Channel>();
        for (int channelNum = 34; channelNum <= 48; channelNum += 2) {
            result.add(new Channel(channelNum, Frequency
                .megaHertz(baseFrequency + (5 * channelNum))));
        }
        for (int channelNum = 52; channelNum <= 64; channelNum += 4) {
            result.add(new Channel(channelNum, Frequency
                .megaHertz(baseFrequency + (5 * channelNum))));
        }
        for (int channelNum = 100; channelNum <= 144; channelNum += 4) {
            result.add(new Channel(channelNum, Frequency
                .megaHertz(baseFrequency + (5 * channelNum))));
        }
        result.add(new Channel(149, Frequency.megaHertz(5745)));
        result.add(new Channel(153, Frequency.megaHertz(5765)));
        result.add(new Channel(157, Frequency.megaHertz(5785)));
        result.add(new Channel(161, Frequency.megaHertz(5805)));
        result.add(new Channel(165, Frequency.megaHertz(5825)));
        return result;
    }

    /**
     * Builds a new list and new instances on every call. Channels 1 to 13 are spaced 5 MHz apart
     * from 2412, while 14 sits at 2484 MHz, 12 above channel 13.
     */
    public static List<Channel> known2GHzChannels() {
        List<Channel> result = new ArrayList<Channel>();
        result.add(new Channel(1, Frequency.megaHertz(2412)));
        result.add(new Channel(2, Frequency.megaHertz(2417)));
        result.add(new Channel(3, Frequency.megaHertz(2422)));
        result.add(new Channel(4, Frequency.megaHertz(2427)));
        result.add(new Channel(5, Frequency.megaHertz(2432)));
        result.add(new Channel(6, Frequency.megaHertz(2437)));
        result.add(new Channel(7, Frequency.megaHertz(2442)));
        result.add(new Channel(8, Frequency.megaHertz(2447)));
        result.add(new Channel(9, Frequency.megaHertz(2452)));
        result.add(new Channel(10, Frequency.megaHertz(2457)));
        result.add(new Channel(11, Frequency.megaHertz(2462)));
        result.add(new Channel(12, Frequency.megaHertz(2467)));
        result.add(new Channel(13, Frequency.megaHertz(2472)));
        result.add(new Channel(14, Frequency.megaHertz(2484)));
        return result;
    }

    /**
     * The only Bluetooth entry reuses channel 6's number and frequency with the flag set. It is
     * therefore unequal to Wi-Fi channel 6, and only lookups that pass isBluetooth = true find it.
     */
    public static List<Channel> knownBluetoothChannel() {
        List<Channel> channels = new ArrayList<Channel>();
        channels.add(new Channel(6, Frequency.megaHertz(2437), 6, ChannelBandwidth.BW_20, true));
        return channels;
    }

    /**
     * Accepts a bare number or one prefixed with "ch:", so "ch:36" and "36" both give channel 36.
     * Non-integer text throws NumberFormatException, and a null string throws NullPointerException
     * at startsWith. A well-formed but unlisted number such as 15 gives UnknownChannel.
     */
    public static Channel parse(String s) throws NumberFormatException {
        String channelPrefix = "ch:";
        if (s.startsWith(channelPrefix)) {
            s = s.substring(channelPrefix.length());
        }
        return fromNumber(Integer.parseInt(s));
    }

    /**
     * Linear scan for the first entry with an equal primary frequency. Only 20 MHz table entries
     * can match, so the result is never a wide channel.
     */
    public static Channel forFrequency(Frequency primaryFrequency, boolean isBluetooth) {
        Channel[] all = getAllChannels(isBluetooth);
        for (Channel channel : all) {
            if (channel.primaryFrequency.equals(primaryFrequency)) {
                return channel;
            }
        }
        return UnknownChannel.getInstance();
    }

    public static Channel forFrequency(Frequency primaryFrequency) {
        return forFrequency(primaryFrequency, false);
    }

    public static Channel fromNumber(int primaryNumber) {
        return fromNumber(primaryNumber, false);
    }

    /**
     * Searches only the Bluetooth table when the flag is set, so fromNumber(6, true) gives the
     * Bluetooth entry and fromNumber(6) gives Wi-Fi channel 6.
     */
    public static Channel fromNumber(int primaryNumber, boolean isBluetooth) {

        Channel[] all = getAllChannels(isBluetooth);
        return findChannelByPrimaryNumber(all, primaryNumber);
    }

    private static Channel[] getAllChannels(boolean isBluetooth) {
        if (isBluetooth) {
            return BLUETOOTH_CHANNELS;
        }
        return CHANNELS;
    }

    /**
     * Returns the first entry with the given primary number; within each table the numbers are
     * unique.
     */
    private static Channel findChannelByPrimaryNumber(Channel[] allChannels, int primaryNumber) {
        for (Channel channel : allChannels) {
            if (channel.primaryNumber == primaryNumber) {
                return channel;
            }
        }
        return UnknownChannel.getInstance();
    }

    public static Channel wide40(int primary, int centerNumber) {
        return wide(primary, centerNumber, ChannelBandwidth.BW_40);
    }

    public static Channel wide80(int primary, int centerNumber) {
        return wide(primary, centerNumber, ChannelBandwidth.BW_80);
    }

    public static Channel wide160(int primary, int centerNumber) {
        return wide(primary, centerNumber, ChannelBandwidth.BW_160);
    }

    /**
     * Looks the primary up in the non-Bluetooth table only, so this overload cannot widen the
     * Bluetooth channel.
     */
    public static Channel wide(int primary20MhzNumber, int centerNumber,
            ChannelBandwidth bandwidth) {
        return wide(fromNumber(primary20MhzNumber), centerNumber, bandwidth);
    }

    /**
     * Returns UnknownChannel when the primary is unknown or does not lie inside the span of the
     * given bandwidth around centerNumber. Otherwise it builds a new channel that keeps the
     * primary's number, frequency and Bluetooth flag. The debug messages are formatted only when
     * debug logging is on.
     */
    public static Channel wide(Channel primary20Mhz, int centerNumber,
            ChannelBandwidth bandwidth) {
        if (!primary20Mhz.isKnown()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format(
                    "Tried to create a wide channel with unknown primary " +
                            "with center %d and bandwidth %s",
                    centerNumber, bandwidth.getBandwidthName()));
            }

            return UnknownChannel.getInstance();
        }

        if (!IEEE80211ChannelConfigurationUtil.isPrimaryWithinChannel(
            primary20Mhz.getPrimaryNumber(), centerNumber, bandwidth)) {

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Primary %d is not within the bandwidth %s centered at %d",
                    primary20Mhz.getPrimaryNumber(), bandwidth.getBandwidthName(), centerNumber)
                );
            }

            return UnknownChannel.getInstance();
        }
        return new Channel(
            primary20Mhz.getPrimaryNumber(),
            primary20Mhz.getPrimaryFrequency(),
            centerNumber,
            bandwidth,
            primary20Mhz.isBluetooth());
    }

    /**
     * Treats lowBound as the lowest 20 MHz channel of the span and puts the center half a span
     * above it. For 80 MHz the offset is 6, so 36 gives center 42; for 40 MHz, 36 gives 38. For 20
     * MHz the offset is 0 and the center equals the primary.
     */
    public static Channel fromLowBound(Channel lowBound, ChannelBandwidth bandwidth) {
        int center = lowBound.getPrimaryNumber() +
                ChannelBandwidth.maximumDistanceFromEdgeToCenter(bandwidth);
        return wide(lowBound, center, bandwidth);
    }

    protected Channel(int primaryNumber, Frequency primaryFrequency) {
        this(primaryNumber, primaryFrequency, primaryNumber, ChannelBandwidth.BW_20);
    }

    /**
     * Assigns the Bluetooth flag after the delegating this(...) call, because that call must come
     * first in a constructor.
     */
    protected Channel(int primaryNumber, Frequency primaryFrequency, int centerChannelNumber,
            ChannelBandwidth bandwidth, boolean isBluetooth) {
        this(primaryNumber, primaryFrequency, centerChannelNumber, bandwidth);
        this.isBluetooth = isBluetooth;
    }

    protected Channel(int primaryNumber, Frequency primaryFrequency, int centerChannelNumber,
            ChannelBandwidth bandwidth) {
        this.primaryNumber = primaryNumber;
        this.primaryFrequency = primaryFrequency;
        this.centerChannelNumber = centerChannelNumber;
        this.bandwidth = bandwidth;
    }

    public int getPrimaryNumber() {
        return primaryNumber;
    }

    public Frequency getPrimaryFrequency() {
        return primaryFrequency;
    }

    public FrequencyInterval getFrequencyInterval() {
        return IEEE80211ChannelConfigurationUtil.getFrequencyInterval(this);
    }

    public int getCenterChannelNumber() {
        return centerChannelNumber;
    }

    public ChannelBandwidth getBandwidth() {
        return bandwidth;
    }

    /**
     * A plain Channel always reports true. describe, wide, extendAbove, extendBelow and onPrimary
     * call this method through dynamic dispatch, so they treat an instance of a subclass that
     * answers false as unknown.
     */
    @SuppressWarnings("static-method")
    public boolean isKnown() {
        return true;
    }

    public String describe() {
        return describe("");
    }

    public String describeWithMhz() {
        return describe("MHz");
    }

    /**
     * Returns "-" for an unknown channel and "Bluetooth" for the Bluetooth entry before looking at
     * the width. A width of 40 MHz or more prints as primary@width plus the suffix, e.g. "36@80"
     * or "36@80MHz". A 20 MHz or UNKNOWN (0 MHz) width prints only the primary number and drops
     * the suffix.
     */
    private String describe(String bandWidthdSuffix) {
        if (!isKnown()) {
            return "-";
        }
        if (isBluetooth) {
            return BLUETOOTH_CHANNEL_DESCRIPTION;
        }

        if (bandwidth.getBandwidthMHz() >= ChannelBandwidth.BW_40.getBandwidthMHz()) {
            return String.format("%d@%d%s",
                primaryNumber, bandwidth.getBandwidthMHz(), bandWidthdSuffix);
        } else {
            return Integer.toString(getPrimaryNumber());
        }
    }

    /**
     * Pairs this primary with the channel 4 numbers higher to form a 40 MHz channel centered 2
     * above, e.g. 36 → 36@40 centered on 38. Returns UnknownChannel if the partner is not in the
     * table (165 + 4 = 169) or if wide rejects the geometry. The result keeps this primary and
     * Bluetooth flag but not the current width.
     */
    public Channel extendAbove() {
        Channel extension = fromNumber(getPrimaryNumber() + EXTENSION_CHANNEL_OFFSET);
        if (!extension.isKnown()) {
            return UnknownChannel.getInstance();
        }
        return wide(this, getPrimaryNumber() + (EXTENSION_CHANNEL_OFFSET / 2),
            ChannelBandwidth.BW_40);
    }

    /**
     * Mirror of extendAbove: for primary 40 the partner is 36 below it, and the center is 38.
     */
    public Channel extendBelow() {
        Channel extension = fromNumber(getPrimaryNumber() - EXTENSION_CHANNEL_OFFSET);
        if (!extension.isKnown()) {
            return UnknownChannel.getInstance();
        }
        return wide(this, getPrimaryNumber() - (EXTENSION_CHANNEL_OFFSET / 2),
            ChannelBandwidth.BW_40);
    }

    /**
     * Compares primary frequencies only, ignoring center and width.
     */
    public boolean isAbove(Channel other) {
        return primaryFrequency.isAbove(other.primaryFrequency);
    }

    public boolean isBelow(Channel other) {
        return primaryFrequency.isBelow(other.primaryFrequency);
    }

    /**
     * Maps the lowest channel number that the utility computes for this center and width to its 20
     * MHz table entry. A number not in the Wi-Fi table gives UnknownChannel, and the Bluetooth
     * flag is not carried over.
     */
    public Channel lowest() {
        return fromNumber(
            IEEE80211ChannelConfigurationUtil
                .getMinChannelIndex(centerChannelNumber, bandwidth));
    }

    /**
     * Same as lowest, but for the top of the span.
     */
    public Channel highest() {
        return fromNumber(
            IEEE80211ChannelConfigurationUtil
                .getMaxChannelIndex(centerChannelNumber, bandwidth));
    }

    /**
     * Moves this channel onto a new primary while keeping it inside limits. It first tries the
     * same center and width, which keeps the channel's shape whenever the new primary already lies
     * inside it. Otherwise it walks the widths from the current one down to 20 MHz and, for each
     * width, tries every center the utility reports for the new primary, closest to the old
     * primary first. The first known candidate that limits contains wins; if there is none, the
     * result is UnknownChannel.
     */
    public Channel onPrimary(final int newPrimaryChannel, ChannelSet limits) {

        if (!fromNumber(newPrimaryChannel).isKnown()) {
            return UnknownChannel.getInstance();
        }

        if (IEEE80211ChannelConfigurationUtil.isPrimaryWithinChannel(
            newPrimaryChannel, getCenterChannelNumber(), getBandwidth()
        )) {
            Channel testChannel = wide(newPrimaryChannel, getCenterChannelNumber(), getBandwidth());
            if (testChannel.isKnown() && limits.contains(testChannel)) {
                return testChannel;
            }
        }

        // getOrderedUpTo returns widths in ascending order, so the reverse sort makes the search
        // prefer the widest channel that fits: 80, then 40, then 20 for a current 80 MHz channel.
        List<ChannelBandwidth> testBandwidths = ChannelBandwidth.getOrderedUpTo(getBandwidth());
        Collections.sort(testBandwidths, Collections.reverseOrder(ChannelBandwidth
            .byMhzComparator()));

        for (final ChannelBandwidth finalTestBandwidth : testBandwidths) {
            List<Integer> possibleCenterChannels = new ArrayList<Integer>();
            IEEE80211ChannelConfigurationUtil.forEachCenterChannel(
                newPrimaryChannel, finalTestBandwidth,
                new IEEE80211ChannelConfigurationUtil.ChannelNumberOper() {
                    @Override
                    public boolean perform(int centerChannelNumber) {
                        possibleCenterChannels.add(centerChannelNumber);

                        return true;
                    }
                });
            // prefer center channels closest to the current primary
            Collections.sort(possibleCenterChannels, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    // Distance is measured from the old primary number, not the old center: with
                    // old primary 36, center 42 (distance 6) is tried before 50 (distance 14).
                    // Collections.sort is stable, so centers at equal distance keep the order the
                    // utility produced them in.
                    int diffToOldPrimary1 = Math.abs(o1 - primaryNumber);
                    int diffToOldPrimary2 = Math.abs(o2 - primaryNumber);
                    return Integer.compare(diffToOldPrimary1, diffToOldPrimary2);
                }
            });
            for (int centerChannelNumber : possibleCenterChannels) {
                Channel testChannel = wide(
                        newPrimaryChannel, centerChannelNumber, finalTestBandwidth);
                if (testChannel.isKnown() && limits.contains(testChannel)) {
                    return testChannel;
                }
            }
        }
        return UnknownChannel.getInstance();
    }

    /**
     * Returns the first band in FrequencyBand.KNOWN_VALUES that contains this channel, so that
     * list's order decides between overlapping bands. Returns FrequencyBand.UNKNOWN if no band
     * contains it.
     */
    public FrequencyBand getFrequencyBand() {
        for (FrequencyBand frequencyBand : FrequencyBand.KNOWN_VALUES) {
            if (frequencyBand.contains(this)) {
                return frequencyBand;
            }
        }
        return FrequencyBand.UNKNOWN;
    }

    /**
     * Matches on bandwidth equality only, so withBandwidth(BW_40) accepts every 40 MHz channel
     * whatever its primary or center.
     */
    public static Specification<Channel> withBandwidth(final ChannelBandwidth bandwidth) {
        return new Specification<Channel>() {
            @Override
            public boolean matches(Channel channel) {
                return channel.getBandwidth().equals(bandwidth);
            }
        };
    }

    @Override
    public String toString() {
        return String.format("%s<primary: %s, center: %s, bandwidth: %s>", getClass()
            .getSimpleName(), primaryNumber, centerChannelNumber, bandwidth.getBandwidthName());
    }

    @Override
    public int compareTo(Channel rhs) {
        // Orders by primary frequency, then number, center, width in MHz and finally the Bluetooth
        // flag. The Bluetooth entry on channel 6 therefore sorts next to Wi-Fi channel 6 instead
        // of comparing equal to it.
        return ComparisonChain.start()
                .compare(getPrimaryFrequency(), rhs.getPrimaryFrequency())
                .compare(getPrimaryNumber(), rhs.getPrimaryNumber())
                .compare(getCenterChannelNumber(), rhs.getCenterChannelNumber())
                .compare(getBandwidth().getBandwidthMHz(), rhs.getBandwidth().getBandwidthMHz())
                .compare(isBluetooth(), rhs.isBluetooth())
                .result();
    }

    @Override
    public int hashCode() {
        // Leaves out the Bluetooth flag, which still agrees with equals, since equal channels
        // always hash alike. For a 20 MHz channel the primary and center are equal and cancel in
        // the XOR (36 ^ 36 = 0), so only the frequency hash tells such entries apart.
        return getClass().hashCode() ^
                primaryNumber ^
                primaryFrequency.hashCode() ^
                centerChannelNumber ^
                bandwidth.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain Channel, even
        // with identical fields.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Channel that = (Channel) obj;
        return that.primaryNumber == primaryNumber &&
                that.primaryFrequency.equals(primaryFrequency) &&
                that.centerChannelNumber == centerChannelNumber &&
                that.bandwidth.equals(bandwidth) &&
                that.isBluetooth == isBluetooth;
    }

    /**
     * Returns freshly built, modifiable lists for the 2.4 and 5 GHz bands; their elements equal
     * the cached table entries but are distinct objects. Any other band, including null, gives an
     * immutable empty list.
     */
    public static List<Channel> knownForBand(FrequencyBand frequencyBand) {

        if (FrequencyBand.TWO.equals(frequencyBand)) {
            return Channel.known2GHzChannels();
        }
        if (FrequencyBand.FIVE.equals(frequencyBand)) {
            return Channel.known5GHzChannels();
        }
        return Collections.emptyList();
    }

    public boolean isBluetooth() {
        return isBluetooth;
    }
}
