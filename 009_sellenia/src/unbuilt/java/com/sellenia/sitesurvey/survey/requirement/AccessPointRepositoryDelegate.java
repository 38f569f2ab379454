/*
 * Answers per-radio queries keyed by UUID: each method resolves the UUID to a WifiRadio through
 * the supplied function, then reads the radio's first access point measurement, its channel or its
 * owner. When the function returns null, every method gives a fallback value instead of failing:
 * an UNKNOWN band, the UNKNOWN band/channel pair, the null lookup instance, or -1.
 * getNextGenerationRadioChannel calls getWlanBand for its band, so one call resolves the radio
 * twice. The band comes from the first measurement, and checkBand derives it from the channel
 * number when the measurement reports UNKNOWN.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.modelservice.AccessPointMapper;
import com.sellenia.visualization.requirements.Delegate;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.NullInformationElementLookup;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessPointRepositoryDelegate implements Delegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessPointRepositoryDelegate.class);
    /**
     * Maps a radio UUID to its radio; a null result is treated as an unknown radio throughout.
     */
    private final Function<UUID, WifiRadio> radioIdManager;
    /**
     * Turns the owning access point's UUID into the numeric id returned by getWlanAPIdFor.
     */
    private final IdManager<UUID> apIdManager;

    public AccessPointRepositoryDelegate(Function<UUID, WifiRadio> radioIdManager, IdManager<UUID> apIdManager) {
        this.radioIdManager = radioIdManager;
        this.apIdManager = apIdManager;
    }

    @Override
    public WlanBand getWlanBand(UUID uuid) {
        WifiRadio radio = radioIdManager.apply(uuid);
        if (radio == null) {
            if (LOGGER.isDebugEnabled()) {
                // The Throwable is never thrown; it only carries the caller's stack trace into the
                // debug log, so it is built only when debug logging is on.
                Throwable t = new Throwable();
                t.fillInStackTrace();
                LOGGER.debug("getWlanBand: " + uuid, t);
            }
            return WlanBand.UNKNOWN;
        } else {
            List<AccessPointMeasurement> measurements = radio
                .accessPointMeasurements()
                .collect(Collectors.toList());
            // Only the first measurement in stream order is consulted; a radio without
            // measurements has no band.
            if (measurements.iterator().hasNext()) {
                AccessPointMeasurement measurement = measurements.iterator().next();
                return checkBand(measurement.getWlanBand(), measurement.getChannel());

            } else {
                return WlanBand.UNKNOWN;
            }
        }
    }
    
    @Override
    public NextGenerationRadioBandChannel getNextGenerationRadioChannel(UUID uuid) {
        WifiRadio radio = radioIdManager.apply(uuid);

        if (radio == null) {
            return NextGenerationRadioBandChannel.UNKNOWN;
        }

        // The band goes through getWlanBand for the same fallbacks, while the channel numbers come
        // from the radio itself rather than from a measurement.
        WlanBand band = getWlanBand(uuid);
        Channel channel = radio.getChannel();
        NextGenerationRadioChannel radioChannel = new NextGenerationRadioChannel(channel.getPrimaryNumber(), 
                channel.getCenterChannelNumber(), channel.getFrequencyBand(), 
                channel.getBandwidth());
        return new NextGenerationRadioBandChannel(band, radioChannel);
    }

    @Override
    public InformationElementLookup getAdditionalProperties(UUID uuid) {
        WifiRadio radio = radioIdManager.apply(uuid);
        if (radio == null) {
            return NullInformationElementLookup.INSTANCE;
        }
        List<AccessPointMeasurement> measurements = radio
            .accessPointMeasurements()
            .collect(Collectors.toList());
        if (measurements.isEmpty()) {
            return NullInformationElementLookup.INSTANCE;
        }
        // Like the band, the information elements come from the first measurement only.
        return measurements.iterator().next().getIELookup();
    }

    /**
     * A known band passes through unchanged; only UNKNOWN triggers derivation from the channel
     * number.
     */
    private static WlanBand checkBand(WlanBand wlanBand, Channel channel) {
        if (WlanBand.UNKNOWN.equals(wlanBand)) {
            return AccessPointMapper.wlanBandFromChannelNumber(channel);
        }
        return wlanBand;
    }

    @Override
    public long getWlanAPIdFor(UUID uuid) {
        WifiRadio radio = radioIdManager.apply(uuid);
        if (radio == null) {
            return -1L;
        } else {
            // The radio's owner id is converted to a UUID and then mapped to a numeric id; -1 is
            // reserved for an unresolved radio.
            return apIdManager.getId(radio.getOwner().getId().toUuid());
        }
    }
}
