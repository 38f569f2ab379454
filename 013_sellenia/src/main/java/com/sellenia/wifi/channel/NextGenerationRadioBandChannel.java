/*
 * Pairs a WLAN band with a radio channel as a value object for use in maps and sets. The
 * constructor rejects null parts and computes the hash once, from the band's hash code and the
 * channel fed through its funnel, so hashCode returns a stored field while equals compares those
 * same two parts. toSimpleChannel turns the pair back into the simpler Channel type by primary,
 * center and bandwidth.
 */
package com.sellenia.wifi.channel;

import com.sellenia.wifi.WlanBand;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

public class NextGenerationRadioBandChannel {
    /**
     * Guava picks the seed for this function once per JVM run, so hash codes differ between runs
     * and should not be stored.
     */
    private static final HashFunction hashFunc = Hashing.goodFastHash(16);
    /**
     * Shared sentinel pairing the unknown band with the unknown channel.
     */
    public static final NextGenerationRadioBandChannel UNKNOWN = new NextGenerationRadioBandChannel(WlanBand.UNKNOWN, NextGenerationRadioChannel.UNKNOWN);

    private final NextGenerationRadioChannel channel;
    private final WlanBand band;
    private final int preCalcHashCode;

    public NextGenerationRadioBandChannel(WlanBand band, NextGenerationRadioChannel channel) {
        if(band == null)  throw new IllegalArgumentException("band must not be null");
        if(channel == null)  throw new IllegalArgumentException("channel must not be null");

        this.channel = channel;
        this.band = band;
        // Must run after both fields are assigned, because the hash reads them.
        preCalcHashCode = calculateHashCode();
    }

    private int calculateHashCode() {
        Hasher hasher = hashFunc.newHasher();
        return hasher.putInt(band.hashCode()).putObject(channel, NextGenerationRadioChannel.getFunnel()).hash().asInt();
    }

    public NextGenerationRadioChannel getChannel() {
        return channel;
    }

    public WlanBand getBand() {
        return band;
    }

    @Override
    public int hashCode() {
        return preCalcHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof NextGenerationRadioBandChannel)){
            return false;
        }
        NextGenerationRadioBandChannel c = (NextGenerationRadioBandChannel)obj;
        return c.channel.equals(this.channel) && c.band.equals(this.band);
    }

    @Override
    public String toString() {
        return "[" + band + " ch:" + channel + "]";
    }


    @SuppressWarnings("deprecation")
    public Channel toSimpleChannel() {
        NextGenerationRadioChannel ngCh = getChannel();
        if(ngCh != null)
            return Channel.wide(ngCh.getPrimaryChannel(), ngCh.getCenterFrequencyChannel(), ngCh.getChannelBandwidth());

        return UnknownChannel.getInstance();
    }
}
