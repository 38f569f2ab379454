/*
 * Answers radio queries for the requirements Delegate by resolving each int radio id to a
 * WifiRadio through radioIdManager. Every method returns a fallback when the id resolves to no
 * radio: UNKNOWN, 0, the null lookup or -1. The band and information elements come from the
 * radio's first access point measurement. getNextGenerationRadioChannel pairs that band with the
 * radio's current channel. getWlanAPIdFor maps the owning access point's UUID to an id through
 * apIdManager.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.visualization.requirements.Delegate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.NullInformationElementLookup;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AccessPointRepositoryDelegate implements Delegate
{
    private static final Logger LOGGER = Logger.getLogger(AccessPointRepositoryDelegate.class);
    /**
     * radioIdManager resolves the int ids every public method receives; apIdManager turns an
     * owner's UUID into the long id returned by getWlanAPIdFor.
     */
    private final IdManager<WifiRadio> radioIdManager;
    private final IdManager<UUID> apIdManager;

    public AccessPointRepositoryDelegate( IdManager<WifiRadio> radioIdManager, IdManager<UUID> apIdManager )
    {
        this.radioIdManager = radioIdManager;
        this.apIdManager = apIdManager;
    }

    public WlanBand getWlanBand( int radioId )
    {
        final WifiRadio radio = this.radioIdManager.getObject(radioId);
        if( radio == null ) {
            // When debug logging is on, a fresh Throwable is logged with the id, so the stack
            // shows which caller asked for a radio that could not be resolved.
            if ( LOGGER.isDebugEnabled() ) {
                Throwable t = new Throwable();
                t.fillInStackTrace();
                LOGGER.debug("getWlanBand: " + radioId, t);
            }
            return WlanBand.UNKNOWN;
        }

        // Only the first measurement decides, because the loop returns on its first pass. A radio
        // without measurements falls through to UNKNOWN. The band is checked against that
        // measurement's own channel, not the radio's.
        for (AccessPointMeasurement measurement : radio.accessPointMeasurements().collect(Collectors.toList())) {
            return checkBand(measurement.getWlanBand(), measurement.getChannel().getPrimaryNumber());
        }
        return WlanBand.UNKNOWN;
    }

    public int getChannel(int radioId)
    {
        final WifiRadio radio = this.radioIdManager.getObject(radioId);
        if( radio == null ) {
            return 0;
        }
        return radio.getChannel().getPrimaryNumber();
    }

    @Override
    public NextGenerationRadioBandChannel getNextGenerationRadioChannel( int radioId )
    {
        final WifiRadio radio = this.radioIdManager.getObject(radioId);
        if( radio == null ) {
            return NextGenerationRadioBandChannel.UNKNOWN;
        }

        // The band comes from the first measurement, but the channel below is the radio's current
        // one, so the two can come from different sources.
        final WlanBand wlanBand = getWlanBand(radioId);
        final Channel channel = radio.getChannel();

        // The frequency band is chosen by primary channel number: channel 6 (at most 14) gives TWO
        // and channel 36 gives FIVE. The centre channel number and bandwidth pass through
        // unchanged.
        final NextGenerationRadioChannel nextGenerationRadioChannel = new NextGenerationRadioChannel(
                channel.getPrimaryNumber(), channel.getCenterChannelNumber(), channel.getPrimaryNumber() <= 14 ? FrequencyBand.TWO : FrequencyBand.FIVE, channel.getBandwidth() );
        return new NextGenerationRadioBandChannel( wlanBand, nextGenerationRadioChannel );
    }

    public InformationElementLookup getAdditionalProperties( int radioId )
    {
        final WifiRadio radio = this.radioIdManager.getObject(radioId);
        if( radio == null ) {
            return NullInformationElementLookup.INSTANCE;
        }
        // The whole stream is collected only to test for emptiness and take the first element; no
        // radio or no measurements both yield the shared null lookup.
        final List<AccessPointMeasurement> measurements = radio.accessPointMeasurements().collect(Collectors.toList());
        if( measurements.isEmpty() ) {
            return NullInformationElementLookup.INSTANCE;
        }
        return measurements.iterator().next().getIELookup();
    }

    /**
     * A known band is returned unchanged. UNKNOWN is inferred from the primary channel with the
     * same threshold used for the frequency band: channel 11 gives G and channel 44 gives A.
     */
    private static WlanBand checkBand( WlanBand band, int primaryChannel )
    {
        if( WlanBand.UNKNOWN.equals(band) ) {
            return primaryChannel <= 14 ? WlanBand.G : WlanBand.A;
        }
        return band;
    }

    public long getWlanAPIdFor( int radioId )
    {
        final Radio radio = this.radioIdManager.getObject(radioId);
        if (radio == null) {
            return -1;
        }

        // The radio's owner is identified by converting its id to a UUID, which apIdManager then
        // maps to the numeric id; -1 above marks an unresolvable radio.
        return this.apIdManager.getId(radio.getOwner().getId().toUuid());
    }
}
