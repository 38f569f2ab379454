/*
 * Loads band and channel definitions from the classpath resource /radio.conf. It then scores how
 * strongly two channels overlap in frequency. loadBands fills two maps: bandsByChannel maps each
 * channel to its centre frequency, and bandsByName maps a band to its frequency range, its
 * spectral mask and its channels. computeDistance reads both maps. It slides each channel's mask
 * to that channel's centre frequency and sums the product of the two masks across the shared
 * range. It then divides that sum by the first channel's own sum over the same range.
 */
package com.sellenia.tracking;

import com.sellenia.math.curve.Curve;
import com.sellenia.math.curve.GeneralCurve;
import com.sellenia.plugins.radio.RadioChannel;
import com.sellenia.positioning.system.factory.PositioningSystemFactory;
import com.sellenia.util.ExceptionAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.log4j.Logger;

/**
  
  This class defines the frequency response of the device, bands and channels used by
  the positioning system.
  */

public class RadioBandSet
        extends CachedDistanceFunction
        implements Configurable {
    static Logger logger = Logger.getLogger("com.sellenia.plugins.radio");
    /**
     * TreeMap with no comparator, so channels are kept in their natural order; channelList
     * inherits that order.
     */
    private TreeMap bandsByChannel = new TreeMap();
    private HashMap bandsByName = new HashMap();
    /**
     * Stays null until loadBands has run.
     */
    private WlanChannel channelList[];


    public WlanChannel[] getChannels() {
        return channelList;
    }

    protected double computeDistance(WlanChannel ch1, WlanChannel ch2) {
        // Identical channels score 1 straight away, the same value the ratio below gives when both
        // masks coincide.
        if (ch1.equals(ch2)) return 1.0;
        long start = System.currentTimeMillis();
        CurveRange range1 = (CurveRange) bandsByName.get(ch1.getBand());
        CurveRange range2 = (CurveRange) bandsByName.get(ch2.getBand());
        // A channel whose band was never loaded overlaps nothing.
        if (range1 == null || range2 == null) {
            return 0;
        }

        if (!range1.overlaps(range2)) return 0;
        Curve mask1 = range1.curve;
        Curve mask2 = range2.curve;
        // getCost returns the channel's centre frequency, which offsets its mask.
        double freq1 = getCost(ch1);
        double freq2 = getCost(ch2);
        double overlapLow = Math.max(range1.min, range2.min);
        double overlapHigh = Math.min(range1.max, range2.max);
        double product = integrateProduct(freq1, mask1, freq2, mask2, overlapLow, overlapHigh);
        // The normaliser uses channel 1 against itself over the same overlap window, so the result
        // is relative to ch1, and swapping the arguments can change it.
        double self = integrateProduct(freq1, mask1, freq1, mask1, overlapLow, overlapHigh);
        double rval = product / self;
        long stop = System.currentTimeMillis();
        return rval;
    }

    /**
     * Samples both shifted masks at every whole frequency unit from floor(low) to ceil(high)
     * inclusive. For example, 2401.5 to 2423.0 gives the 23 samples 2401 through 2423.
     */
    private double integrateProduct(double freq1, Curve mask1, double freq2, Curve mask2, double overlapLow, double overlapHigh) {
        int step = 1;
        int sampleLow = (int) Math.floor(overlapLow);
        int sampleHigh = (int) Math.ceil(overlapHigh);
        double sum = 0;
        for (int f = sampleLow; f <= sampleHigh; f += step) {
            double base = f - freq1;
            double v1 = mask1.getValue(base);
            double v2 = mask2.getValue(f - freq2);
            sum += v1 * v2;
        }
        return sum;
    }

    public double getCost(WlanChannel ch1) {
        FrequencyEntry result = (FrequencyEntry) bandsByChannel.get(ch1);
        if (result == null) {
            // Any channel missing from bandsByChannel is treated as centred at 2445.
            return 2445;  // default for unknown channels
        }
        return result.frequency;
    }

    public void configure(Configuration configuration) throws ConfigurationException {
        loadBands();
    }

    public void loadBands() {
        try {
            // The resource is resolved from the classpath root through PositioningSystemFactory's
            // class.
            InputStream inStream = PositioningSystemFactory.class
                    .getResourceAsStream("/radio.conf");
            Configuration config;
            try {
                DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
                config = builder.build(inStream);
            }
            finally {
                // The stream is closed before the parsed tree is walked, which is possible because
                // build has already read it fully.
                inStream.close();
            }
            Configuration radio = config.getChild("radio");
            Configuration bands[] = radio.getChildren("band");
            for (int i = 0; i < bands.length; i++) {
                loadBand(bands[i]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any parse or attribute error is printed, then rethrown unchecked, and channelList is
            // left unchanged.
            throw new ExceptionAdapter(e);
        }
        channelList = (WlanChannel[]) bandsByChannel.keySet().toArray(new WlanChannel[bandsByChannel.size()]);
    }

    private void loadBand(Configuration bandConfig) throws ConfigurationException {
        String bandName = bandConfig.getAttribute("name", "");
        // Each of the three checks skips the band silently apart from a debug log, so a malformed
        // band never stops the others from loading.
        if (bandName.length() == 0) {
            logger.debug("Band without name, ignoring it");
            return;
        }
        Configuration mask = bandConfig.getChild("mask", false);
        if (mask == null) {
            logger.debug("Band " + bandName + " has no mask, ignoring it");
            return;
        }
        Configuration channels = bandConfig.getChild("channels", false);
        if (channels == null) {
            logger.debug("Band " + bandName + " has no channels, ignoring it");
            return;
        }
        Curve filterMask = loadMask(mask);
        Configuration[] channelDefs = channels.getChildren("channel");
        FrequencyEntry channelInfo[] = new FrequencyEntry[channelDefs.length];
        for (int i = 0; i < channelDefs.length; i++) {
            Configuration cfg = channelDefs[i];
            int chNum = cfg.getAttributeAsInteger("number");
            float frequency = cfg.getAttributeAsFloat("frequency");
            WlanChannel ari_Ch = WlanChannel.fromRadioChannel(new RadioChannel(chNum, bandName));
            FrequencyEntry info = new FrequencyEntry(this,ari_Ch, frequency);
            channelInfo[i] = info;
            bandsByChannel.put(ari_Ch, info);
        }
        // The default range spans from the first channel's centre plus the mask's lowest offset to
        // the last channel's centre plus its highest offset. For example, 2412 with offset -22
        // gives 2390.
        double lowFreq = channelInfo[0].frequency + filterMask.getMinX();
        double highFreq = channelInfo[channelInfo.length - 1].frequency + filterMask.getMaxX();
        // Explicit minFrequency or maxFrequency attributes override the derived edges.
        double minVal = bandConfig.getAttributeAsFloat("minFrequency", (float) lowFreq);
        double maxVal = bandConfig.getAttributeAsFloat("maxFrequency", (float) highFreq);
        bandsByName.put(WlanChannel.parseBand(bandName), new CurveRange(this,bandName, minVal, maxVal,
                filterMask, channelInfo));
    }

    /**
     Loads a spectral mask from its mask points, converting dBm values to linear power.
     */

    private Curve loadMask(Configuration mask) throws ConfigurationException {
        Configuration maskPoint[] = mask.getChildren("maskPoint");
        double x[] = new double[maskPoint.length];
        double y[] = new double[maskPoint.length];
        for (int i = 0; i < maskPoint.length; i++) {
            x[i] = maskPoint[i].getAttributeAsFloat("frequency");
            y[i] = maskPoint[i].getAttributeAsFloat("dbm");
            // Converts dBm to linear power as 10^(dBm/10). For example, -20 dBm becomes 0.01 and 0
            // dBm becomes 1.
            y[i] = Math.pow(10, y[i] / 10);
        }
        return new GeneralCurve(x, y);
    }

}
