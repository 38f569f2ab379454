/*
 * Builds the list of DataRateSetup entries a WLAN adapter uses, one entry per band and technology
 * pair added. Each entry holds a channel range, the data rates with their required SNR and derived
 * receive sensitivity, and a bandwidth cap. The add calls chain on one builder and append in call
 * order to the shared setups list, which build hands back as it is. Each rate's sensitivity is the
 * 20 MHz thermal noise plus the adapter fade margin for the technology plus the rounded SNR of the
 * scheme.
 */
package com.sellenia.survey.model.adapter;

import com.sellenia.visualization.DataRate;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211TechnologyRelations;
import com.sellenia.wifi.rate.AdapterMCSProvider;
import com.sellenia.wifi.rate.AdapterMCSProviderFactory;
import com.sellenia.wifi.rf.ThermalNoiseCalculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DataRateSetupBuilder {
    
    private final ThermalNoiseCalculator thermalNoiseCalculator = new ThermalNoiseCalculator();
    private final AdapterMCSProvider adapterMCSProvider = AdapterMCSProviderFactory.getInstance().getMCSProvider();
    /**
     * Grows with each add; build returns this same list object, so adds made after build also show
     * up in a list already returned.
     */
    private final List<DataRateSetup> setups = new ArrayList<>();

    private final ChannelBandwidth deviceMaxSupportedBandwidth;

    /**
     * Applied to every modulation and coding scheme in every add, including the lower-rate
     * technologies merged in when lower rates are requested.
     */
    private final Predicate<IEEE80211ModulationAndCodingScheme> modulationFilter;

    /**
     * Uses a BW_160 device cap and no scheme filter. B and A go through the two-argument add, so
     * they never include lower rates, and the AX entries exist only when is80211ax is true.
     */
    public static List<DataRateSetup> createAllRates(boolean bIncludeLowerRates, boolean is80211ax) {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_160, t -> true)
        .add(FrequencyBand.TWO, WlanBand.B) 
        .add(FrequencyBand.TWO, WlanBand.G, bIncludeLowerRates)
        .add(FrequencyBand.TWO, WlanBand.N, bIncludeLowerRates)
        .optionalAdd(is80211ax, FrequencyBand.TWO, WlanBand.AX, bIncludeLowerRates)

        .add(FrequencyBand.FIVE, WlanBand.A) 
        .add(FrequencyBand.FIVE, WlanBand.N, bIncludeLowerRates)
        .add(FrequencyBand.FIVE, WlanBand.AC, bIncludeLowerRates)
        .optionalAdd(is80211ax, FrequencyBand.FIVE, WlanBand.AX, bIncludeLowerRates) 
        .build();
    }

    public DataRateSetupBuilder(ChannelBandwidth deviceMaxSupportedBandwidth ) {
        this(deviceMaxSupportedBandwidth, t -> true);
    }
    
    public DataRateSetupBuilder(ChannelBandwidth deviceMaxSupportedBandwidth, Predicate<IEEE80211ModulationAndCodingScheme> modulationFilter) {
        this.deviceMaxSupportedBandwidth = deviceMaxSupportedBandwidth;
        this.modulationFilter = modulationFilter;
    }
    
    public DataRateSetupBuilder add(FrequencyBand frequencyBand, WlanBand technology) {
        return add(frequencyBand, technology, false);
    }
    
    /**
     * Returning this when add is false keeps a call chain unbroken without an if around it.
     */
    public DataRateSetupBuilder optionalAdd(boolean add, FrequencyBand frequencyBand, WlanBand technology, boolean bIncludeLowerRates) {
        if (add) {
            return add(frequencyBand, technology, bIncludeLowerRates);
        } else {
            return this;
        }
    }

    
    public DataRateSetupBuilder add(FrequencyBand frequencyBand, WlanBand technology, boolean bIncludeLowerRates) {
        // Only FIVE gets channels 36 to 165; every other band, TWO included, gets 1 to 14.
        int channelFrom = FrequencyBand.FIVE.equals(frequencyBand) ? 36 : 1;
        int channelTo = FrequencyBand.FIVE.equals(frequencyBand) ? 165 : 14;
        
        // The entry's bandwidth is ChannelBandwidth.min of the device limit and the technology's
        // own maximum, so a narrower technology is never given the device's wider cap.
        ChannelBandwidth maxSupportedBandwidth = ChannelBandwidth.min(deviceMaxSupportedBandwidth, technology.getMaximumChannelBandwidth());
        List<DataRate> dataRates = createRates(frequencyBand, technology, bIncludeLowerRates, modulationFilter);
        
        setups.add(new DataRateSetup(channelFrom, channelTo, dataRates.toArray(new DataRate[0]), technology, maxSupportedBandwidth));
        
        return this;
    }
    
    public List<DataRateSetup> build() {
        return setups;
    }
    
    private List<DataRate> createRates(FrequencyBand frequencyBand, WlanBand technology, boolean bIncludeLowerRates, Predicate<IEEE80211ModulationAndCodingScheme> modulationFilter) {
        // With lower rates, rates are gathered for each technology IEEE80211TechnologyRelations
        // lists as applicable for association on this band. The merged list then drops entries
        // equal by DataRate.equals and is sorted by the MCS rate comparator. Stream sorting of
        // this ordered list is stable, so rates that compare equal keep their gathering order.
        if (bIncludeLowerRates) {
            List<DataRate> all = new ArrayList<>();
            IEEE80211TechnologyRelations.getApplicapleAssociationTechnologiesFor(technology, frequencyBand).forEach(tech -> {
                all.addAll(createRates(frequencyBand, tech, modulationFilter));
            });
            
            final Comparator<IEEE80211ModulationAndCodingScheme> mcsComparator = IEEE80211ModulationAndCodingScheme.getRateComparator();            
            
            return all.stream().distinct().sorted(new Comparator<DataRate>() {
                @Override
                public int compare(DataRate rate1, DataRate rate2) {
                    return mcsComparator.compare(rate1.getRate(), rate2.getRate());
                }
            }).collect(Collectors.toList());
        
        } else {
            return createRates(frequencyBand, technology, modulationFilter);
        }        
    }
    
    private List<DataRate> createRates(FrequencyBand frequencyBand, WlanBand technology, Predicate<IEEE80211ModulationAndCodingScheme> modulationFilter) {
        // Noise is always taken for a 20 MHz channel, whatever bandwidth the technology or device
        // supports.
        double thermalNoise20MHz = thermalNoiseCalculator.getThermalNoisedBm(ChannelBandwidth.BW_20);
        List<DataRate> rates = new ArrayList<>();
        
        final double fadeMargindB = adapterMCSProvider.getAdapterFadeMarginDBFor(technology);
        
        IEEE80211ModulationAndCodingScheme.getAllSchemesFor(technology).stream()
        .filter(modulationFilter)
        .forEach(mcs -> {
            // Example: with noise -100.9 dBm, fade margin 5 dB and an SNR of 19.6 that rounds to
            // 20, the sensitivity is round(-75.9) = -76 dBm.
            int snr = (int) Math.round(adapterMCSProvider.getAdapterSNRFor(mcs));
            int sensitivity = (int) Math.round(thermalNoise20MHz + fadeMargindB + snr);
            rates.add(new DataRate(mcs, sensitivity, snr));
        });
        
        return rates;
    }

}
