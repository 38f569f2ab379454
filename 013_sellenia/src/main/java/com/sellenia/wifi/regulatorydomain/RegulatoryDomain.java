/*
 * Defines the fixed catalogue of regulatory domains and looks them up by code. Each domain is
 * built from allowed 20 MHz channel numbers plus operating-class restrictions, and its constructor
 * hands both to ChannelFactory to compute all allowed channels up to 160 MHz once. The getters
 * then filter that set by bandwidth. The constants are created in declaration order during class
 * initialization, then collected and sorted by localized name with OTHER last, and exposed through
 * DOMAINS, which findByCode searches.
 */
package com.sellenia.wifi.regulatorydomain;

import static com.sellenia.wifi.channel.ChannelBandwidth.BW_160;
import static com.sellenia.wifi.channel.ChannelBandwidth.BW_20;
import static com.sellenia.wifi.channel.ChannelBandwidth.BW_40;
import static com.sellenia.wifi.channel.ChannelBandwidth.BW_80;
import static com.sellenia.wifi.channel.ChannelBandwidth.getOrderedUpTo;
import static com.sellenia.wifi.channel.ChannelSet.KNOWN_CHANNELS;
import static com.sellenia.wifi.channel.ChannelSet.fromNumbers;
import static com.sellenia.wifi.regulatorydomain.OperatingClassRestrictions.NONE;
import static com.sellenia.wifi.regulatorydomain.OperatingClassRestrictions.operClass;
import static java.util.Collections.unmodifiableList;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RegulatoryDomain implements Comparable<RegulatoryDomain> {

	/**
	 * Collator for the default locale, used by compareTo to order domains by localized name; it
	 * has to be initialized before the static sort below runs.
	 */
	private static Collator collator = Collator.getInstance();

	/**
	 * isOther compares against this value, so any domain built with the same code would also
	 * report itself as OTHER.
	 */
	private static final String OTHER_CODE = "";
	/**
	 * defaultDomain looks this code up; if no domain in DOMAINS carries it, defaultDomain returns
	 * the null-object default from findByCode.
	 */
	public static final String DEFAULT_DOMAIN_CODE = "US";

    /**
     * Arguments are the localized display name, the code findByCode matches, the code
     * getCodeForDriver returns, the allowed 20 MHz channel numbers, and the center channels
     * permitted per wider bandwidth.
     */
    public static final RegulatoryDomain ZA = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.africa"), 
			"ZA", // the actual regulatory domain code 
			"ZA",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 102, 110, 118, 126, 134, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 155)
			 .add(BW_160, 50, 114));

    /**
     * The BW_80 class lists only 155, so centers 42 and 58 are refused although their subchannels
     * are present. The BW_160 class lists no centers, so this domain gets no 160 MHz channels.
     */
    public static final RegulatoryDomain CN = new RegulatoryDomain(
    		Messages.getString("RegulatoryDomain.china"), 
    		"CN", // the actual regulatory domain code 
			"BR",
			fromNumbers( 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 149, 153, 157, 161, 165),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 151, 159)
			 .add(BW_80, 155)
			 .add(BW_160));

	public static final RegulatoryDomain AU = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.australia"), 
			"AU", // the actual regulatory domain code 
			"AU",
			fromNumbers( 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 132, 136, 140, 144, 149, 153, 157, 161, 165),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 102, 110, 134, 142, 151, 159)
			 .add(BW_80, 42, 58, 106, 138, 155)
			 .add(BW_160, 50));

	public static final RegulatoryDomain CA = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.canada"), 
			"CA", // the actual regulatory domain code 
			"CA",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 132, 136, 140, 144, 149, 153, 157, 161, 165),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 138, 155)
			 .add(BW_160, 50, 114));

	public static final RegulatoryDomain GB = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.europe"), 
			"GB", // the actual regulatory domain code 
			"BR",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165),
			operClass(BW_40, 3, 4, 5, 6, 7, 8, 9, 10, 11, 38, 46, 54, 62, 102, 110, 118, 126, 134, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 155)
			 .add(BW_160, 50, 114));

	public static final RegulatoryDomain IL = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.israel"), 
			"IL", // the actual regulatory domain code 
			"IL",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62)
			 .add(BW_80, 42, 58)
			 .add(BW_160, 50));

	public static final RegulatoryDomain JP = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.japan"), 
			"JP", // the actual regulatory domain code 
			"JP",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142)
			 .add(BW_80, 42, 58, 106, 122, 138)
			 .add(BW_160, 50, 114));

	public static final RegulatoryDomain MX = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.mexico"), 
			"MX", // the actual regulatory domain code 
			"MX",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 138, 155)
			 .add(BW_160, 50, 114));

	// ISO 3166 2-letter Country Code for Brazil
	public static final RegulatoryDomain BR = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.southAmerica"), 
			"BR", // the actual regulatory domain code 
			"BR",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165),
			operClass(BW_40, 5, 6, 7, 8, 9, 38, 46, 54, 62, 102, 110, 118, 126, 134, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 155)
			 .add(BW_160, 50, 114));

	/**
	 * The BW_40 class lists no center below 38, so allow refuses every 40 MHz center below 38
	 * here, unlike ZA, whose list includes 5 to 9.
	 */
	public static final RegulatoryDomain US = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.unitedStates"), 
			"US", // the actual regulatory domain code 
			"US", 
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165),
			operClass(BW_40, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 138, 155)
			 .add(BW_160, 50, 114));

	public static final RegulatoryDomain NZ = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.newZealand"), 
			"NZ", // the actual regulatory domain code 
			"BR",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165),
			operClass(BW_40, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 138, 155)
			 .add(BW_160, 50, 114));

	/**
	 * Only 114 is listed for BW_160, so channels 36 to 64, though all present, yield no 160 MHz
	 * channel centered on 50.
	 */
	public static final RegulatoryDomain SG = new RegulatoryDomain(
		Messages.getString("RegulatoryDomain.singapore"), 
		"SG", // the actual regulatory domain code 
		"BR", 
		fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165),
		operClass(BW_40, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142, 151, 159)
         .add(BW_80, 42, 58, 106, 122, 138, 155)
         .add(BW_160, 114));

	/**
	 * Reuses GB's 20 MHz channels and the same restrictions object, so GB must be declared above
	 * this line. An add call on that shared object would change both domains' restrictions.
	 */
	public static final RegulatoryDomain MIDDLE_EAST = new RegulatoryDomain(
		Messages.getString("RegulatoryDomain.middleEast"),
		"SE",
		"SE",
		GB.getAllowedChannels(ChannelBandwidth.BW_20),
		GB.getOperatingClassRestrictions());

	public static final RegulatoryDomain UK = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.uk"),
			"UK", 
			"BR",
			fromNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165),
			operClass(BW_40, 3, 4, 5, 6, 7, 8, 9, 10, 11, 38, 46, 54, 62, 102, 110, 118, 126, 134, 142, 151, 159)
			 .add(BW_80, 42, 58, 106, 122, 138, 155)
			 .add(BW_160, 50, 114));

	/**
	 * The BW_80 list names 106, 122 and 138, but their subchannels are not in the 20 MHz list, so
	 * only 42, 58 and 155 produce 80 MHz channels. 160 MHz comes only from center 50, built from
	 * 36 to 64.
	 */
	public static final RegulatoryDomain INDIA = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.India"),
			"IN",
			"BR",
			fromNumbers( 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 52, 56, 60, 64, 149, 153, 157, 161, 165),
			operClass(BW_40, 3, 4, 5, 6, 7, 8, 9, 10, 11, 38, 46, 54, 62, 151, 159)
			.add(BW_80, 42, 58, 106, 122, 138, 155)
			.add(BW_160, 50));

	/* unknown domain with all frequencies */
	public static final RegulatoryDomain OTHER = new RegulatoryDomain(
			Messages.getString("RegulatoryDomain.other"), 
			OTHER_CODE, /* other is not tied to any real domain code */
			"", 
			KNOWN_CHANNELS, 
			NONE);

	/**
	 * Arrays.asList returns a fixed-size list backed by the array, which can still be sorted in
	 * place. OTHER has to be initialized by this point because compareTo reads it.
	 */
	private static final List<RegulatoryDomain> INITIAL_DOMAINS = Arrays.asList(ZA, CN, AU, CA, GB, IL, JP, MX, BR, US, NZ, SG, MIDDLE_EAST, UK, RegulatoryDomain.INDIA, OTHER);
	static {
		// Sorts by collated name with OTHER moved to the end, and DOMAINS and list() keep that
		// order.
		Collections.sort(INITIAL_DOMAINS);
	}
	public static final List<RegulatoryDomain> DOMAINS = unmodifiableList(INITIAL_DOMAINS);

	public static RegulatoryDomain defaultDomain() {
		return findByCode(DEFAULT_DOMAIN_CODE);
	}

	public static List<RegulatoryDomain> list() {
		return DOMAINS;
	}

	/**
	 * Searches DOMAINS first; only when that yields the null-object default are FR and DZ mapped
	 * onto GB and ZA. Any other unmatched code, including null, returns
	 * NullRegulatoryDomain.INSTANCE, not null.
	 */
	public static RegulatoryDomain findByCode(String code) {
		RegulatoryDomain domain = findByCode(code, DOMAINS, NullRegulatoryDomain.INSTANCE);
		if (NullRegulatoryDomain.INSTANCE == domain) {
			if ("FR".equals(code))
				return GB;
			if ("DZ".equals(code))
				return ZA;
		}
		return domain;
	}

	/**
	 * Linear search that returns the first domain whose code equals the argument, or def when none
	 * does; a null code matches nothing because String.equals(null) is false.
	 */
	public static RegulatoryDomain findByCode(String code, Iterable<RegulatoryDomain> domains, RegulatoryDomain def) {
		for (RegulatoryDomain each : domains) {
			if (each.getCode().equals(code))
				return each;
		}
		return def;
	}

	private final String name;
	private final String code;
	private final String codeForDriver;
	private final ChannelSet allowedChannels;
	private OperatingClassRestrictions operatingClassRestrictions;

	public RegulatoryDomain(String name, String code, String codeForDriver, ChannelSet allowedChannels20MHz, OperatingClassRestrictions operatingClassRestrictions) {
		this.name = name;
		this.code = code;
		this.codeForDriver = codeForDriver;
		this.operatingClassRestrictions = operatingClassRestrictions;
        // The channel set is computed once, for bandwidths up to 160 MHz, and never recomputed, so
        // later changes to the restrictions object do not change allowedChannels.
        this.allowedChannels = ChannelFactory.createValidChannels(allowedChannels20MHz, operatingClassRestrictions, BW_160);
	}

	public OperatingClassRestrictions getOperatingClassRestrictions() {
		return operatingClassRestrictions;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public ChannelSet getAllowedChannels() {
		return getAllowedChannels(BW_20);
	}

	public ChannelSet getAllAllowedChannels() {
	    return allowedChannels;
	}

	/**
	 * Starts from the empty set and adds the allowed channels of each bandwidth that
	 * getOrderedUpTo returns for the argument.
	 */
	public ChannelSet getAllowedChannelsUpTo(ChannelBandwidth bandwidth) {
	    ChannelSet result = ChannelSet.EMPTY;
	    for (ChannelBandwidth bw : getOrderedUpTo(bandwidth))
	        result = result.plus(getAllowedChannels(bw));
	    return result;
	}

	/**
	 * Matches bandwidth exactly, so BW_80 returns only 80 MHz channels, not the narrower ones.
	 */
	public ChannelSet getAllowedChannels(final ChannelBandwidth bandwidth) {
		return allowedChannels.filter(new Specification<Channel> () {
			@Override
			public boolean matches(Channel t) {
				return t.getBandwidth().equals(bandwidth);
			}});
	}

	public boolean isOther() {
		return getCode().equals(OTHER_CODE);
	}

	/**
	 * Hashes on code alone, which agrees with equals because equal domains always share a code.
	 */
	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Requires exactly the same class, so a subclass instance never equals a plain
		// RegulatoryDomain even when all fields match.
		if (!obj.getClass().equals(getClass()))
			return false;

		RegulatoryDomain that = (RegulatoryDomain) obj;
		// Restrictions are not compared directly; they count only through the allowedChannels they
		// produced.
		return that.name.equals(name)
			&& that.code.equals(code)
			&& that.codeForDriver.equals(codeForDriver)
			&& that.allowedChannels.equals(allowedChannels);
	}

	@Override
	public String toString() {
		return name + "/" + code;
	}

	public String getCodeForDriver() {
		return codeForDriver;
	}

	/**
	 * OTHER sorts after every other domain, and all other domains compare by collated name, so two
	 * distinct domains with the same name compare as 0.
	 */
	@Override
	public int compareTo(RegulatoryDomain o) {
		if (OTHER.equals(this))
			return 1;
		if (OTHER.equals(o))
			return -1;
		return collator.compare(getName(), o.getName());
	}
}
