/*
 * Turns a free-text filter string into a Specification over radios. Null or empty text matches
 * everything. The words "my" or "other", in any case and trimmed, keep radios whose owner is or is
 * not in the given access point group. Any other text yields an OR of several matchers: MAC
 * fragment, map name, access point name, SSID, band and security. Each matcher is added only when
 * the text can be read that way, and a radio passes if any one of them matches.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.InvalidChannel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessPointFilterSpecificationFactory {

    /**
     * Inner, not static, because it reads the enclosing factory's myApGroup; with myApIsMatched
     * true it keeps radios whose owner is in the group, with false it keeps the rest.
     */
    public class GroupMembershipSpecification
        implements Specification<Radio> {

        private final boolean myApIsMatched;

        public GroupMembershipSpecification(boolean myApIsMatched) {
            this.myApIsMatched = myApIsMatched;
        }

        public boolean matches(Radio ap) {
            return myApGroup.contains(ap.getOwner()) == myApIsMatched;
        }
    }

    public static class ChannelSpecification implements Specification<Radio> {

        private final Channel channel;

        public ChannelSpecification(Channel channel) {
            this.channel = channel;
        }

        public boolean matches(Radio ap) {
            return ap.getChannel().equals(channel);
        }
    }

    public static class MacPatternSpecification
        implements Specification<Radio> {

        private Pattern macPattern;

        /**
         * When built through the factory, the text has passed isMacFragment, so apart from '?' it
         * holds only hex digits and colons, which are literal in a regex; the pattern is not
         * anchored.
         */
        public MacPatternSpecification(String macPattern) {
            // Each '?' in the fragment stands for any single hex digit
            this.macPattern =
                Pattern.compile(macPattern.replace("?", "(\\p{XDigit})"),
                    Pattern.CASE_INSENSITIVE);
        }

        public boolean matches(Radio ap) {
            // Simulated radios never match a MAC filter.
            if (ap instanceof SimulatedRadio) {
                return false;
            }
            List<MACAddress> listBssIdValues = ap.listBssIdValues();
            for (MACAddress address : listBssIdValues) {
                Matcher m = macPattern.matcher(address.toString());
                // find, not matches: the fragment may sit anywhere in the address's string form,
                // and one matching BSSID is enough.
                if (m.find()) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class MapNameSpecification
        implements Specification<Radio> {

        private final String mapNamePattern;

        public MapNameSpecification(String mapNamePattern) {
            this.mapNamePattern = mapNamePattern;
        }

        public boolean matches(Radio ap) {
            Position position = ap.getOwner().getPosition();
            // A radio whose owner has no position never matches a map-name filter.
            if (position instanceof NullPosition) {
                return false;
            }
            String mapName = position.getMap().getName();
            // Case-insensitive substring test: the pattern "floor" matches the map "2nd Floor".
            return mapName.toUpperCase().contains(mapNamePattern.toUpperCase());
        }
    }

    public static class SsidSpecification
        implements Specification<Radio> {

        private final String ssid;

        public SsidSpecification(String ssid) {
            // Lower-cased once here, so matches only has to lower-case the network side.
            this.ssid = ssid.toLowerCase();
        }

        public boolean matches(Radio ap) {
            List<AccessPointMeasurement> measurements = 
                ap.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                Network network = measurement.getNetwork();
                // Only known networks are compared; the substring test runs on each measurement's
                // network text and stops at the first hit, so a radio with no measurements never
                // matches.
                if (network.isKnown()) {
                    String addressString = network.toString().toLowerCase();
                    if (addressString.contains(ssid)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static class AccessPointNameSpecification
        implements Specification<Radio> {

        private final String name;

        public AccessPointNameSpecification(String name) {
            this.name = name.toLowerCase();
        }

        public boolean matches(Radio ap) {
            // Substring match on the owner's lower-cased name, so "lab" matches "Lab-AP-3".
            return ap.getOwner().getName().toLowerCase().contains(name);
        }
    }

    public static class BandSpecification
        implements Specification<Radio> {

        private final WlanBand band;

        public BandSpecification(WlanBand band) {
            this.band = band;
        }

        public boolean matches(Radio ap) {
            List<AccessPointMeasurement> measurements =
                ap.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                // A radio matches when any one of its measurements reports this band.
                if (band.equals(measurement.getWlanBand())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class SecuritySpecification
        implements Specification<Radio> {

        private final Security security;

        public SecuritySpecification(Security security) {
            this.security = security;
        }

        public boolean matches(Radio ap) {
            List<AccessPointMeasurement> measurements =
                ap.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                // As with bands, one measurement with an equal Security is enough.
                if (security.equals(measurement.getSecurity())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One hex digit or the '?' wildcard; DIGIT_OR_DUO accepts one or two of these, such as "0",
     * "a?" or "??".
     */
    private static final String DIGIT = "(\\p{XDigit}|\\?)";
    private static final String DIGITDUO = DIGIT + DIGIT;

    private static final String DIGIT_OR_DUO = "(" + DIGIT + "|" + DIGITDUO
        + ")";
    private static final Pattern MAC_ADDRESS_PATTERN;

    /**
     * Group that GroupMembershipSpecification tests the owner's membership against.
     */
    private final AccessPointsGroup myApGroup;

    static {
        // Colon-separated groups of one or two hex digits ('?' as wildcard),
        // optionally starting or ending with a colon
        MAC_ADDRESS_PATTERN = Pattern.compile(":?" + DIGIT_OR_DUO + "(:"
            + DIGIT_OR_DUO + ")*:?");
    }

    public AccessPointFilterSpecificationFactory(AccessPointsGroup myApGroup) {
        this.myApGroup = myApGroup;
    }

    public Specification<Radio> createSpecification(String text) {
        if (text == null || text.length() == 0) {
            return FixedBooleanSpecification.alwaysMatch();
        }
        // Checked first and returned on its own, so "my" or "other" is never combined with the
        // text matchers and cannot find an access point by that name.
        Specification<Radio> myGroupSpec = tryToMakeMyGroupSpec(text);
        if (myGroupSpec != null) {
            return myGroupSpec;
        }
        // The name, map-name and SSID specs are always added, so this list is never empty; MAC,
        // band and security join only when the text parses as one of them.
        List<Specification<Radio>> specs = new ArrayList<Specification<Radio>>();
        Specification<Radio> macSpec = tryToMakeMacSpec(text);
        if (macSpec != null) {
            specs.add(macSpec);
        }
        Specification<Radio> mapNameSpec = tryToMakeMapNameSpec(text);
        if (mapNameSpec != null) {
            specs.add(mapNameSpec);
        }
        Specification<Radio> nameSpec = tryToMakeNameSpec(text);
        if (nameSpec != null) {
            specs.add(nameSpec);
        }
        Specification<Radio> ssidSpec = tryToMakeSsidSpec(text);
        if (ssidSpec != null) {
            specs.add(ssidSpec);
        }
        Specification<Radio> bandSpec = tryToMakeBandSpec(text);
        if (bandSpec != null) {
            specs.add(bandSpec);
        }
        Specification<Radio> securitySpec = tryToMakeSecuritySpec(text);
        if (securitySpec != null) {
            specs.add(securitySpec);
        }
        // Raw cast because OrSpecification is built here without a type argument.
        return (Specification) new OrSpecification(specs);
    }

    private Specification<Radio> tryToMakeSecuritySpec(String text) {
        // A parsed Security that is not known adds no spec.
        Security security = Security.parseLocalized(text);
        if (security.isKnown()) {
            return new SecuritySpecification(security);
        }
        return null;
    }

    private Specification<Radio> tryToMakeBandSpec(String bandName) {
        WlanBand band;
        try {
            // fromString reports an unknown band with IllegalArgumentException, which here only
            // means there is no band spec.
            band = WlanBand.fromString(bandName);
        } catch (IllegalArgumentException notAMatch) {
            return null;
        }
        return new BandSpecification(band);
    }

    private Specification<Radio> tryToMakeNameSpec(String text) {
        return new AccessPointNameSpecification(text);
    }

    private Specification<Radio> tryToMakeMyGroupSpec(String text) {
        // Trimmed and lower-cased, so " My " counts as "my".
        String spec = text.toLowerCase().trim();
        if (!spec.equals("my") && !spec.equals("other")) {
            return null;
        }
        return new GroupMembershipSpecification(spec.equals("my"));
    }

    private Specification<Radio> tryToMakeMapNameSpec(String spec) {
        return new MapNameSpecification(spec);
    }

    private Specification<Radio> tryToMakeSsidSpec(String spec) {
        return new SsidSpecification(spec);
    }

    protected Specification<Radio> tryToMakeMacSpec(String spec) {
        if (isMacFragment(spec)) {
            return new MacPatternSpecification(spec);
        }
        return null;
    }

    protected boolean isMacFragment(String spec) {
        Matcher matcher = MAC_ADDRESS_PATTERN.matcher(spec);
        // matches needs the whole text to fit: "0a:1?", ":b" and "be" qualify, while "0a1" (three
        // characters in one group) and "lab" do not.
        return matcher.matches();
    }

    protected Specification<Radio> tryToMakeChannelSpec(String spec) {
        try {
            // A parse failure arrives either as an InvalidChannel result or as a
            // NumberFormatException; both give no spec.
            Channel channel = Channel.parse(spec);
            if (channel instanceof InvalidChannel) {
                return null;
            }
            return new ChannelSpecification(channel);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
