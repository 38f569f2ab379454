package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.sitesurvey.model.capacity.Application;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.Flag;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Turns a legacy device class's applications into at most two generic SLA profiles: voice and/or
 * data.
 */
public class LegacyGenericSLABuilder {

    private static final Logger LOGGER = Logger.getLogger(LegacyGenericSLABuilder.class);
    public static final int VOIP_PACKET_SIZE_BYTES = 200;
    public static final double VOIP_BITRATE_MBPS = 0.08;
    public static final Set<ApplicationProtocol> VOIP_PROTOCOLS = ApplicationProtocol.parseList("rtp/udp");
    public static final Set<ApplicationProtocol> GENERIC_SLA_PROTOCOLS = ApplicationProtocol.parseList("tcp");
    private final double peakHourMultiplier;
    private final DeviceClass deviceClass;

    public LegacyGenericSLABuilder(DeviceClass deviceClass, double peakHourMultiplier) {
        this.deviceClass = deviceClass;
        // NaN, infinite or negative multipliers fall back to 1.0. Zero is kept and makes every
        // bitrate 0.
        if (!Double.isFinite(peakHourMultiplier) || peakHourMultiplier < 0) {
            peakHourMultiplier = 1.0;
        }
        this.peakHourMultiplier = peakHourMultiplier;
    }

    public List<ApplicationProfile> build() {
        LOGGER.info("Converting legacy model capacity data into generic SLA");
        List<Application> deviceApplications = deviceClass.listApplications();

        //weight each application with the amount of traffic, i.e. how much of the total traffic will go through it
        double finalPeakHourMultiplier = peakHourMultiplier;
        Flag hasVoice = new Flag();
        Flag hasNonVoice = new Flag();
        DoubleCounter totalBitRate = new DoubleCounter();
        deviceApplications.forEach(app -> {
            double fraction = deviceClass.fractionOfUtilization(app.getActiveDuration());
            // Summed in bit/s and divided back to Mbps below.
            double applicationBitrate = 1_000_000 * app.getApplicationProfile().getBitRateMbps();
            totalBitRate.update(finalPeakHourMultiplier * fraction * applicationBitrate);
            // An unknown access category raises neither flag, but its traffic still counts in the
            // total.
            if (app.getApplicationProfile().getAccessCategory().isKnown()) {
                if (IEEE80211eAccessCategory.IEEE_802_11_E_VO.equals(app.getApplicationProfile().getAccessCategory())) {
                    hasVoice.raise();
                } else {
                    hasNonVoice.raise();
                }
            }
        });

        List<ApplicationProfile> result = new ArrayList<>();

        //We expect either "1) voice with no other applications" or "2) voice with other lower data rate traffic", in both cases we have
        // possibly some traffic. In the first case we use the more conservative generic voice SLA values for the SLA.
        // In the second, case we reserve extra airtime for the traffic of other applications
        if (hasVoice.isRaised()) {
            if (!hasNonVoice.isRaised()) {
                // Voice-only traffic gets at least 0.08 Mbps. For example, a total of 0.05 becomes
                // 0.08.
                double bitRateMbps = Math.max((totalBitRate.getValue() / 1_000_000), VOIP_BITRATE_MBPS);
                result.add(new DefaultApplicationProfile("Generic Voice SLA", VOIP_PACKET_SIZE_BYTES, bitRateMbps,
                        IEEE80211eAccessCategory.IEEE_802_11_E_VO, true, VOIP_PROTOCOLS));
            } else {
                result.add(new DefaultApplicationProfile("Generic Voice SLA", VOIP_PACKET_SIZE_BYTES, VOIP_BITRATE_MBPS,
                        IEEE80211eAccessCategory.IEEE_802_11_E_VO, true, VOIP_PROTOCOLS));

                // a "generic" application representing all other traffic. Assume it is data.
                double bitRateMbps = totalBitRate.getValue() / 1_000_000;
                // The voice SLA keeps the fixed 0.08 Mbps and data gets the rounded remainder. For
                // example, 0.33 gives 0.25, rounded to 0.3, and 1.28 gives 1.2, rounded to 1.5. A
                // total of 0.08 or less adds no data SLA.
                if (bitRateMbps > VOIP_BITRATE_MBPS) {
                    double remainingBitRateMbps = checkRate(bitRateMbps - VOIP_BITRATE_MBPS);
                    result.add(new DefaultApplicationProfile("Generic Data SLA", 1500, remainingBitRateMbps,
                            IEEE80211eAccessCategory.IEEE_802_11_E_BE, false, GENERIC_SLA_PROTOCOLS));
                }
            }
        } else {
            //no voice among these application - we do not have any voice SLA so assume generic data
            double bitRateMbps = totalBitRate.getValue() / 1_000_000;
            // Unrounded. An empty application list still yields a data SLA at 0 Mbps.
            result.add(new DefaultApplicationProfile("Generic Data SLA", 1500, bitRateMbps,
                    IEEE80211eAccessCategory.IEEE_802_11_E_BE, false, GENERIC_SLA_PROTOCOLS));
        }
        return result;
    }

    /**
     * Rounds up to the next 0.1 below 0.5 and to the next 0.5 from there on.
     * @param rate The rate to be rounded
     * @return the rounded rate
     */
    public static double checkRate(double rate) {
        // For example, 0.23 becomes 0.3, 0.5 stays 0.5, 0.51 becomes 1.0 and 1.2 becomes 1.5.
        if (rate < 0.5) {
            return Math.ceil(10 * rate) / 10;
        }
        return 0.5*Math.ceil(rate / 0.5);
    }

}
