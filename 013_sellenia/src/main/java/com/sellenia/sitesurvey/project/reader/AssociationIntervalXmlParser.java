/*
 * Turns one ping-recording element into an AssociationInterval. Without both start and end
 * attributes it returns the null-object interval. Otherwise every other attribute is optional, and
 * each absent one becomes an empty Optional or an Unknown placeholder. The adapter MAC selects the
 * scanning unit from the map of active survey adapters.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociationInterval;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.Map;
import java.util.Optional;

import nu.xom.Element;

public class AssociationIntervalXmlParser {
    public static AssociationInterval associationIntervalFrom(Element record, Map<MACAddress, ScanningUnit> activeSurveyAdaptersMap) {
        String sStart = record.getAttributeValue("start");
        String sEnd = record.getAttributeValue("end");
        String bssid = record.getAttributeValue("bssid");
        String essid = record.getAttributeValue("essid");

        // An interval needs both ends, so a record missing either one yields
        // NullAssociationInterval, and its other attributes are ignored.
        if (sStart == null || sEnd == null)
            return NullAssociationInterval.getInstance();

        String sPrimaryCh = record.getAttributeValue("primaryCh");
        String sWlanBand = record.getAttributeValue("wlanBand");
        String adapterMac = record.getAttributeValue("adapterMac");
        String txDataRate = record.getAttributeValue("txDataRate");
        String rxDataRate = record.getAttributeValue("rxDataRate");

        MACAddress mac = (adapterMac == null) ? null : MACAddress.parse(adapterMac);
        // An adapter that is not in the map falls back to UnknownScanningUnit below.
        ScanningUnit su = activeSurveyAdaptersMap.get(mac);

        // Numeric attributes are parsed without guarding, so a non-numeric primaryCh or data rate
        // throws NumberFormatException. Data rates are read as megabits per second, so "54" gives
        // 54 Mbps.
        DefaultAssociation association = new DefaultAssociation(
                (su == null) ? UnknownScanningUnit.getInstance() : su,
                (bssid == null) ? Optional.empty() : Optional.of(MACAddress.parse(bssid)),
                (essid == null) ? Optional.empty() : Optional.of(essid),
                (sPrimaryCh == null) ? UnknownChannel.getInstance() : Channel.fromNumber(Integer.parseInt(sPrimaryCh)),
                (sWlanBand == null) ? WlanBand.UNKNOWN : WlanBand.fromString(sWlanBand),
                (txDataRate == null) ? UnknownDataRate.INSTANCE : DataRate.megaBitsPerSecond(Double.parseDouble(txDataRate)),
                (rxDataRate == null) ? UnknownDataRate.INSTANCE : DataRate.megaBitsPerSecond(Double.parseDouble(rxDataRate)));
        return new DefaultAssociationInterval(
                (adapterMac == null) ? Optional.empty() : Optional.of(MACAddress.parse(adapterMac)),
                association,
                TimeInterval.over(
                        TimePoint.from(Long.parseLong(sStart)),
                        TimePoint.from(Long.parseLong(sEnd)))
        );
    }
}
