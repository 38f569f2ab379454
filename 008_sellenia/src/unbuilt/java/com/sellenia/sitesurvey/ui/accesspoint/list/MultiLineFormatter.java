/*
 * Builds the text shown for a radio's BSSIDs: a short name with a count, and an HTML tooltip
 * listing each MAC with its networks and securities. Every displayed MAC goes through
 * ReplacedMacResolver, so a replaced address appears as its effective MAC. Network and security
 * lookups still use the original MAC.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.service.accesspoint.ReplacedMacResolver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;

import java.util.List;

/**
 * Formatter methods for the various display strings of a
 * {@link DefaultRadio}.
 */
public class MultiLineFormatter {

    private final DefaultRadio defaultAccessPoint;
    private final ReplacedMacResolver replacedMacResolver;

    public MultiLineFormatter(DefaultRadio defaultAccessPoint, ReplacedMacResolver macResolver) {
        this.defaultAccessPoint = defaultAccessPoint;
        this.replacedMacResolver = macResolver;
    }
    
    /**
     * With three BSSIDs the result is "<first effective MAC> (3)"; with one it is just that MAC;
     * with none it is the empty string.
     */
    public String getVisibleAccessPointName() {
        int numberOfBssIds = defaultAccessPoint.listBssIdValues().size();
        if (numberOfBssIds > 1) {
            return firstMacAddress() + " (" + numberOfBssIds + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return firstMacAddress();
    }
    
    /**
     * Concatenates one fragment per BSSID inside a single html element, in the order
     * listBssIdValues returns them.
     */
    public String getCombinedMacAndNetworkToolTip() {
        StringBuffer toolTipText = new StringBuffer();
        toolTipText.append("<html>"); //$NON-NLS-1$
        for (MACAddress mac : defaultAccessPoint.listBssIdValues()) {
            toolTipText.append(correspondingMacAndNetworkBy(mac)); 
        }
        toolTipText.append("</html>"); //$NON-NLS-1$
        return toolTipText.toString();
    }

    /**
     * A MAC with two networks gives two lines, "mac net1 (s1, s2)<br>mac net2 (s3)<br>". A MAC
     * with no networks gives only the MAC with no <br>, so the next entry continues on the same
     * line.
     */
    private String correspondingMacAndNetworkBy(MACAddress address) {
        List<Network> foundNetworks = defaultAccessPoint.findNetworksByMac(address);
        if (foundNetworks.isEmpty()) {
            return displayMac(address).toString();
        }
        StringBuffer htmlBuffer = new StringBuffer();
        for (Network network : foundNetworks) {
            htmlBuffer.append(displayMac(address).toString()
                    + " " + network //$NON-NLS-1$
                    + " " + securities(address, network) //$NON-NLS-1$
                    + "<br>"); //$NON-NLS-1$
        }
        return htmlBuffer.toString();
    }

    /**
     * Turns each Security into its display string for StringUtils.join.
     */
    private static final StringUtils.ObjectFormatter<Security> SECURITY_FORMATTER = 
        new StringUtils.ObjectFormatter<Security>() {
        @Override
        public String format(Security security) {
            return security.getDisplayString();
        }
    };
    
    /**
     * Returns "(s1, s2)" for several securities, or the empty string for none; in that case the
     * caller's line ends with the network followed by a trailing space.
     */
    private String securities(MACAddress address, Network network) {
        List<Security> securities = defaultAccessPoint.findSecuritiesByMacAndNet(address, network);
        if (securities.isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder builder = new StringBuilder();
        builder.append("("); //$NON-NLS-1$
        StringUtils.join(securities, SECURITY_FORMATTER, ", ", builder); //$NON-NLS-1$
        builder.append(")"); //$NON-NLS-1$
        return builder.toString();
    }

    private String firstMacAddress() {
        if (defaultAccessPoint.listBssIdValues().isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        MACAddress firstMac = displayMac(defaultAccessPoint.listBssIdValues().get(0));
        return firstMac.toString();
    }
    
    /**
     * Used only for display text; lookups in the radio keep the original MAC.
     */
    private MACAddress displayMac(MACAddress originalMac) {
        return replacedMacResolver.getEffectiveMac(originalMac);
    }
}
