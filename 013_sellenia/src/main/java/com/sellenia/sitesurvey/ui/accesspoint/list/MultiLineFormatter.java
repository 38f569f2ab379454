/*
 * Builds display strings for a measured Wi-Fi radio's BSSIDs. One is a one-line name with the
 * first MAC and, when there are several, their count. The other is an HTML tooltip listing each
 * sorted BSSID with every network found for it and that network's securities. Each MAC shown
 * passes through the resolver's effective-MAC lookup first.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.accesspoint.MacAddressResolver;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class MultiLineFormatter {
    private final MeasuredWifiRadio radio;
    private final MacAddressResolver replacedMacResolver;

    public MultiLineFormatter(MeasuredWifiRadio radio,
        MacAddressResolver replacedMacResolver) {
        this.radio = radio;
        this.replacedMacResolver = replacedMacResolver;
    }

    public String getVisibleAccessPointName() {
        long size = radio.bssIdValues().count();
        // Three BSSIDs give "first (3)", where first is the stream's first value, not the sorted
        // minimum; none gives an empty string.
        if (size > 1) {
            return firstMacAddress() + " (" + size + ")";
        } else {
            return firstMacAddress();
        }
    }

    // this is shown in the tooltip
    public String getCombinedMacAndNetworkToolTip() {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        // Sorts in natural order; the LinkedHashSet keeps that order and drops repeated MACs.
        Set<MACAddress> sorted = radio.bssIdValues().sorted()
            .collect(Collectors.toCollection(LinkedHashSet::new));
        for (MACAddress mac : sorted) {
            sb.append(correspondingMacAndNetworkBy(mac));
        }
        sb.append("</html>");
        return sb.toString();
    }

    private String correspondingMacAndNetworkBy(MACAddress mac) {
        List<Network> networks = radio.findNetworksByMac(mac);
        if (networks.isEmpty()) {
            return displayMac(mac).toString();
        }
        StringBuffer sb = new StringBuffer();
        // The MAC line is repeated per network, e.g. two networks give "MAC<br>N1
        // (sec)<br>MAC<br>N2 (sec)<br>".
        for (Network n : networks) {
            sb.append(displayMac(mac).toString() + "<br>" + n + " "
                + securities(mac, n) + "<br>");
        }
        return sb.toString();
    }

    private String securities(MACAddress mac, Network n) {
        List<Security> securities = radio.findSecuritiesByMacAndNet(mac, n);
        // With no securities an empty string is returned, leaving only the space after the network
        // name.
        if (securities.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        StringUtils.join(securities, SECURITY_FORMATTER, ", ", sb);
        sb.append(")");
        return sb.toString();
    }

    private static final StringUtils.ObjectFormatter<Security> SECURITY_FORMATTER =
        new StringUtils.ObjectFormatter<Security>() {

            @Override
            public String format(Security security) {
                return security.getDisplayString();
            }
        };

    private String firstMacAddress() {
        Optional<MACAddress> optional = radio.bssIdValues().findFirst();
        if (!optional.isPresent()) {
            return "";
        }
        return displayMac(optional.get()).toString();
    }

    private MACAddress displayMac(MACAddress mac) {
        return replacedMacResolver.getEffectiveMac(mac);
   }
}
