/*
 * Builds display text for a measured Wi-Fi radio: a short name from its first BSSID, with a count
 * when there are several, and an HTML tooltip listing each BSSID with its networks and security
 * types. Every MAC passes through the resolver before display, so the effective MAC is shown. All
 * values are read from the radio at call time.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.commons.string.StringUtils.ObjectFormatter;
import com.sellenia.core.wifi.model.Security;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ie.SelleniaCoreAdapters;
import com.sellenia.support.EffectiveMacResolver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MultiLineFormatter {

    private final MeasuredWifiRadio radio;
    private final EffectiveMacResolver replacedMacResolver;

    public MultiLineFormatter(MeasuredWifiRadio radio, EffectiveMacResolver replacedMacResolver) {
        this.radio = radio;
        this.replacedMacResolver = replacedMacResolver;
    }

    public String getVisibleAccessPointName() {
        final long macAddressesCount = radio.bssIdValues().count();
        // Example: three BSSIDs give "<first MAC> (3)", one gives just the MAC, and none give an
        // empty string.
        return macAddressesCount > 1 ? firstMacAddress() + " (" + macAddressesCount + ")" : firstMacAddress();
    }

    public String getCombinedMacAndNetworkToolTip() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        // BSSIDs are sorted, and the LinkedHashSet drops duplicates while keeping the sorted
        // order.
        for (MACAddress macAddress : radio.bssIdValues().sorted().collect(Collectors.toCollection(LinkedHashSet::new))) {
            buffer.append(correspondingMacAndNetworkBy(macAddress));
        }
        buffer.append("</html>");

        return buffer.toString();
    }

    private String correspondingMacAndNetworkBy(final MACAddress macAddress) {
        List<Network> networks = radio.findNetworksByMac(macAddress);
        // A MAC without networks is shown alone with no line break. Otherwise each network gets a
        // two-line block, and the MAC is repeated in every block.
        if (networks.isEmpty()) {
            return displayMac(macAddress).toString();
        } else {
            StringBuffer apMacAndNetworkBuffer = new StringBuffer();
            for (Network network : networks) {
                apMacAndNetworkBuffer.append(displayMac(macAddress).toString() + "<br>"
                        + network + " " + securities(macAddress, network) + "<br>");
            }
            return apMacAndNetworkBuffer.toString();
        }
    }

    private final static ObjectFormatter<Security> SECURITY_FORMATTER = new ObjectFormatter<Security>() {
        @Override
        public String format(Security object) {
            return SelleniaCoreAdapters.getSecurityDisplayName(object);
        }
    };

    private String securities(MACAddress macAddress, Network network) {
        List<Security> securities = radio.findSecuritiesByMacAndNet(macAddress, network);
        // No securities give an empty string without parentheses; otherwise their display names
        // are joined as "(A, B)".
        if (securities.isEmpty()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");
        StringUtils.join(securities, SECURITY_FORMATTER, ", ", buffer);
        buffer.append(")");
        return buffer.toString();
    }

    private String firstMacAddress() {
        // Takes the first value in stream order, unsorted, so it can differ from the first MAC in
        // the sorted tooltip.
        Optional<MACAddress> anyAddress = radio.bssIdValues().findFirst();

        if (!anyAddress.isPresent()) {
            return "";
        }
        return displayMac(anyAddress.get()).toString();
    }

    private MACAddress displayMac(MACAddress macAddress) {
        return replacedMacResolver.getEffectiveMac(macAddress);
    }

}
