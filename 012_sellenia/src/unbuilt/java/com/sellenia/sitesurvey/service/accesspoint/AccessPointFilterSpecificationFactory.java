/*
 * Turns a free-text filter typed by a user into a Specification over access points. The words "my"
 * or "other" alone select by membership in the group passed to the constructor. Any other text is
 * tried as a MAC fragment, map name, owner name, SSID, band and security type at once. Each
 * reading that applies becomes one specification, and all of them are combined into an
 * OrSpecification. The nested classes are those specifications; only the group one is an inner
 * class, because it reads the factory's group.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedAccessPoint;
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
     * One MAC character is a hex digit or '?', which serves as a one-digit wildcard.
     */
    private final static String DIGIT = "(\\p{XDigit}|\\?)";
    private final static String DIGITDUO = DIGIT + DIGIT;
    private final static String DIGIT_OR_DUO = "(" + DIGIT + "|" + DIGITDUO
            + ")";
    /**
     * Accepts an optional leading colon, one or two characters, further colon-separated groups of
     * one or two, and an optional trailing colon. For example "0a:1?" and ":ab:" match, but "0a1"
     * fails because three characters have no colon between them.
     */
    private static final Pattern MAC_ADDRESS_PATTERN = Pattern.compile(":?"
            + DIGIT_OR_DUO + "(:" + DIGIT_OR_DUO + ")*:?");
    
    private final AccessPointsGroup myApGroup;

    public AccessPointFilterSpecificationFactory(AccessPointsGroup myApGroup) {
        this.myApGroup = myApGroup;
    }
    
    /**
     * Null or empty text matches everything, but whitespace-only text is not empty and falls
     * through to the combined search.
     */
    public Specification<AccessPoint> createSpecification(String text) {
        if (text == null || text.length() == 0)
            return FixedBooleanSpecification.alwaysMatch();
        
        // "my" or "other" short-circuits, so such text is never also searched as a name or SSID.
        Specification<AccessPoint> myGroupSpec = tryToMakeMyGroupSpec(text);
        if (myGroupSpec != null)
            return myGroupSpec;
        
        // The name, map-name and SSID specifications are always added, so the list is never empty
        // when it reaches the OrSpecification.
        List<Specification<AccessPoint>> specs = new ArrayList<>();
        Specification<AccessPoint> macSpec = tryToMakeMacSpec(text);
        if (macSpec != null)
            specs.add(macSpec);

        Specification<AccessPoint> mapNameSpec = tryToMakeMapNameSpec(text);
        if (mapNameSpec != null)
            specs.add(mapNameSpec);

        Specification<AccessPoint> nameSpec = tryToMakeNameSpec(text);
        if (nameSpec != null)
            specs.add(nameSpec);
        
        Specification<AccessPoint> ssidSpec = tryToMakeSsidSpec(text);
        if (ssidSpec != null)
            specs.add(ssidSpec);
        
        Specification<AccessPoint> bandSpec = tryToMakeBandSpec(text);
        if (bandSpec != null)
            specs.add(bandSpec);
        
        Specification<AccessPoint> securitySpec = tryToMakeSecuritySpec(text);
        if (securitySpec != null)
            specs.add(securitySpec);
        
        return new OrSpecification<>(specs);
    }

    /**
     * Only a Security that parseLocalized reports as known yields a specification; any other
     * result gives null.
     */
    private Specification<AccessPoint> tryToMakeSecuritySpec(String text) {
        Security security = Security.parseLocalized(text);
        if (security.isKnown())
            return new SecuritySpecification(security);
        return null;
    }

    /**
     * WlanBand.fromString signals "not a band" by throwing IllegalArgumentException, which is
     * turned into null.
     */
    private Specification<AccessPoint> tryToMakeBandSpec(String bandName) {
        WlanBand band;
        try {
            band = WlanBand.fromString(bandName);
        }
        catch (IllegalArgumentException notAMatch) {
            return null;
        }
        return new BandSpecification(band);
    }

    private Specification<AccessPoint> tryToMakeNameSpec(String text) {
        return new AccessPointNameSpecification(text);
    }

    /**
     * Lower-cases and trims first, so " My " counts as "my"; any other text gives null.
     */
    private Specification<AccessPoint> tryToMakeMyGroupSpec(String text) {
        String spec = text.toLowerCase().trim();
        if (!spec.equals("my") && !spec.equals("other"))
            return null;
        return new GroupMembershipSpecification(spec.equals("my"));
    }

    private Specification<AccessPoint> tryToMakeMapNameSpec(String spec) {
        return new MapNameSpecification(spec);
    }

    private Specification<AccessPoint> tryToMakeSsidSpec(String spec) {
        return new SsidSpecification(spec);
    }
    
    /**
     * Short text such as "ab" also passes the MAC check, so it is searched both as a MAC fragment
     * and as a name.
     */
    protected Specification<AccessPoint> tryToMakeMacSpec(String spec) {
        if (isMacFragment(spec))
            return new MacPatternSpecification(spec);
        return null;
    }

    protected boolean isMacFragment(String spec) {
        Matcher matcher = MAC_ADDRESS_PATTERN.matcher(spec);
        return matcher.matches();
    }
    
    /**
     * Gives null when Channel.parse returns an InvalidChannel or throws NumberFormatException;
     * createSpecification does not call it.
     */
    protected Specification<AccessPoint> tryToMakeChannelSpec(String spec) {
        try {
            Channel channel = Channel.parse(spec);
            if (channel instanceof InvalidChannel)
                return null;
            return new ChannelSpecification(channel);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
    
    public class GroupMembershipSpecification implements Specification<AccessPoint> {
        private final boolean myApIsMatched;

        public GroupMembershipSpecification(boolean myApIsMatched) {
            this.myApIsMatched = myApIsMatched;
        }

        @Override
        public boolean matches(AccessPoint ap) {
            // Matches when the owner's membership in the group equals the flag: true selects
            // members ("my") and false selects non-members ("other").
            return myApGroup.contains(ap.getOwner()) == myApIsMatched;
        }
    }
    
    public static class ChannelSpecification implements Specification<AccessPoint> {

        private final Channel channel;

        public ChannelSpecification(Channel channel) {
            this.channel = channel;
        }

        @Override
        public boolean matches(AccessPoint ap) {
            // Compares the access point's channel with equals, so only an equal Channel value
            // matches.
            return ap.getChannel().equals(channel);
        }
    }
    
    public static class MacPatternSpecification implements
            Specification<AccessPoint> {

        private Pattern macPattern;

        public MacPatternSpecification(String macPattern) {
            // Each '?' becomes a group matching one hex digit, so "0a:1?" compiles to
            // 0a:1(\p{XDigit}).
            this.macPattern = Pattern.compile(macPattern.replace("?", "(\\p{XDigit})"));
        }

        @Override
        public boolean matches(AccessPoint ap) {
            // Simulated access points never match a MAC filter.
            if (ap instanceof SimulatedAccessPoint)
                return false;
            List<MACAddress> listBssIdValues = ap.listBssIdValues();
            for (MACAddress address : listBssIdValues) {
                Matcher m = macPattern.matcher(address.toString());
                // find rather than matches, so the fragment may sit anywhere in the BSSID text;
                // any one matching BSSID is enough.
                if (m.find())
                    return true;
            }
            return false;
        }

    }
    
    public static class MapNameSpecification implements Specification<AccessPoint> {

        private final String mapNamePattern;

        public MapNameSpecification(String mapNamePattern) {
            this.mapNamePattern = mapNamePattern;
        }

        @Override
        public boolean matches(AccessPoint ap) {
            Position position = ap.getOwner().getPosition();
            // Owners without a map position never match a map-name filter.
            if (position instanceof NullPosition)
                return false;

            String mapName = position.getMap().getName();
            // Both sides are upper-cased before the substring test, so the comparison ignores
            // case.
            return mapName.toUpperCase().contains(mapNamePattern.toUpperCase());
        }

    }
    
    public static class SsidSpecification implements Specification<AccessPoint> {

        private final String ssid;

        public SsidSpecification(String ssid) {
            // Stored lower-cased once; each network's text is lower-cased in matches, so the
            // substring test ignores case.
            this.ssid = ssid.toLowerCase();
        }

        @Override
        public boolean matches(AccessPoint ap) {
            List<AccessPointMeasurement> measurements = ap.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                Network network = measurement.getNetwork();
                // Measurements whose network is not known are skipped, so their text is never
                // compared.
                if (!network.isKnown())
                    continue;
                String addressString = network.toString().toLowerCase();
                if (addressString.contains(ssid))
                    return true;
            }
            return false;
        }
    }

    public static class AccessPointNameSpecification implements
            Specification<AccessPoint> {

        private final String name;

        public AccessPointNameSpecification(String name) {
            this.name = name.toLowerCase();
        }

        @Override
        public boolean matches(AccessPoint ap) {
            // Case-insensitive substring test on the owner's name: "lob" matches an owner named
            // "Lobby".
            return ap.getOwner().getName().toLowerCase().contains(name);
        }
    }

    public static class BandSpecification implements Specification<AccessPoint> {

        private final WlanBand band;

        public BandSpecification(WlanBand band) {
            this.band = band;
        }

        @Override
        public boolean matches(AccessPoint ap) {
            List<AccessPointMeasurement> measurements = ap.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                // Matches when at least one measurement was taken on the band; this loop and the
                // security one below return false when there are no measurements.
                if (band.equals(measurement.getWlanBand()))
                    return true;
            }
            return false;
        }
    }

    public static class SecuritySpecification implements Specification<AccessPoint> {

        private final Security security;

        public SecuritySpecification(Security security) {
            this.security = security;
        }

        @Override
        public boolean matches(AccessPoint ap) {
            List<AccessPointMeasurement> measurements = ap.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                if (security.equals(measurement.getSecurity()))
                    return true;
            }
            return false;
        }
    }
}
