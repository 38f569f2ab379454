/*
 * Bundles a client device's data rate setups with its chipset name, device identification, MIMO
 * definition, signal conversion functions and optional adapter conversion info. Instances are not
 * modified; the with methods return new settings that share the same setups. A rate predicate is
 * built once from the setups at construction. Per-band and overall bandwidth queries read the
 * maximum bandwidth stored in each setup.
 */
package com.sellenia.visualization;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.SignalConversionFunctions;
import com.sellenia.util.MaxScoreSelector;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class DataRateSettings
{
    /**
     * The array is shared, not copied; the getter hands out this same array.
     */
    private final DataRateSetup[] setups;

    private final String chipsetName;

    private final DeviceIdentification deviceIdentification;

    private final SignalConversionFunctions signalConversionFunctions;

    private final MimoDefinition mimoDefinition;

    private final Optional<AdapterConversionFunctionInfo> adapterConversionInfo;

    private final ClientRateFilter clientRateFilter;

    public DataRateSettings(DataRateSetup setup, String chipsetName)
    {
        // A single setup gets the null device and an undefined MIMO definition.
        this(new DataRateSetup[] { setup }, chipsetName, DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED);
    }

    public DataRateSettings(DataRateSetup[] setups, String chipsetName, DeviceIdentification deviceIdentification, MimoDefinition mimoDefinition) {
        // Defaults to identity signal conversion and no adapter conversion info.
        this(setups, chipsetName, deviceIdentification, mimoDefinition, SignalConversionFunctions.IDENTITY, Optional.<AdapterConversionFunctionInfo> empty());
    }

    public DataRateSettings(DataRateSetup[] setups, String chipsetName, DeviceIdentification deviceIdentification,
            MimoDefinition mimoDefinition, SignalConversionFunctions signalConversionFunctions,
            Optional<AdapterConversionFunctionInfo> adapterConversionInfo) {
        this.setups = setups;
        this.chipsetName = chipsetName;
        this.deviceIdentification = deviceIdentification;
        this.mimoDefinition = mimoDefinition;
        this.signalConversionFunctions = signalConversionFunctions;
        this.adapterConversionInfo = adapterConversionInfo;
        // The filter snapshots the setups' rates now; later edits to the array or its DataRate
        // arrays are not seen by it.
        this.clientRateFilter = new ClientRateFilter(setups);
    }

    /**
     * Copies every reference, including the already-built rate filter, so both instances share the
     * same setups and filter.
     */
    public DataRateSettings(DataRateSettings src) {
        this.setups = src.setups;
        this.chipsetName = src.chipsetName;
        this.deviceIdentification = src.deviceIdentification;
        this.mimoDefinition = src.mimoDefinition;
        this.adapterConversionInfo = src.adapterConversionInfo;
        this.signalConversionFunctions = src.signalConversionFunctions;
        this.clientRateFilter = src.clientRateFilter;
    }

    public Optional<AdapterConversionFunctionInfo> getConversionInfo() {
        return adapterConversionInfo;
    }

    public String getChipsetName()
    {
        return chipsetName;
    }

    public MimoDefinition getMimoDefinition()
    {
        return mimoDefinition;
    }

    public DataRateSetup[] getSetups()
    {
        return setups;
    }

    @Deprecated
    public DataRateSetup getSetup()
    {
        // The assert runs only with assertions enabled; otherwise this silently returns the first
        // setup, or throws ArrayIndexOutOfBoundsException for an empty array.
        assert setups.length == 1;
        return setups[0];
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        // Null entries are skipped in the text but still counted in the printed length.
        s.append("DataRateSettings toString (length = " + setups.length + ": ");
        for (int i = 0; i < setups.length; i++) {
            if (setups[i] != null) {
                s.append(setups[i] + "\n");
            }
        }
        return s.toString();
    }

    /**
     * Keeps the current adapter conversion info and replaces only the signal conversion; the
     * filter is rebuilt from the same setups.
     */
    public DataRateSettings withConversionFunction(SignalConversionFunctions signalConversionFunctions) {
        return new DataRateSettings(setups,
                chipsetName,
                deviceIdentification,
                mimoDefinition,
                signalConversionFunctions,
                adapterConversionInfo);
    }

    /**
     * Returns a copy with the given signal conversion and adapter conversion info.
     */
    public DataRateSettings withConversion(SignalConversionFunctions signalConversionFunctions, AdapterConversionFunctionInfo adapterConversionInfo) {
        // A null adapter info becomes an empty Optional.
        return new DataRateSettings(setups,
                chipsetName,
                deviceIdentification,
                mimoDefinition,
                signalConversionFunctions,
                Optional.ofNullable(adapterConversionInfo));
    }

    public SignalConversionFunctions getConversionFunctions() {
        return signalConversionFunctions;
    }

    public DeviceIdentification getDeviceIdentification()
    {
        return deviceIdentification;
    }

    public ChannelBandwidth getMaxSupportedBandwidthFor(WlanBand wlanBand) {
        // The first setup whose technology equals the band wins; later matches are ignored.
        for (DataRateSetup setup : setups) {
            if (setup.getTechnology().equals(wlanBand)) {
                return setup.getMaxSupportedBandwidth();
            }
        }
        return ChannelBandwidth.UNKNOWN;
    }

    /**
     * Each setup with a known bandwidth goes to the selector, scored by its width in MHz. If no
     * setup has a known bandwidth, the result is UNKNOWN.
     */
    public ChannelBandwidth getMaxSupportedBandwidth()
    {
        MaxScoreSelector<ChannelBandwidth> selector = new MaxScoreSelector<ChannelBandwidth>();
        for (DataRateSetup setup : setups)
        {
            ChannelBandwidth bw = setup.getMaxSupportedBandwidth();
            if (bw.isKnown())
            {
                selector.update(bw, bw.getBandwidthMHz());
            }
        }
        if (selector.hasValue())
        {
            return selector.get();
        }
        return ChannelBandwidth.UNKNOWN;
    }

    public Predicate<IEEE80211ModulationAndCodingScheme> getRateFilter() {
        return clientRateFilter;
    }

    /**
     * A rate passes if its technology has no restriction entry or if it is one of that
     * technology's listed rates. A technology is restricted only when its configured rates differ
     * from the full scheme set for it.
     */
    private static class ClientRateFilter implements Predicate<IEEE80211ModulationAndCodingScheme> {

        Map<WlanBand, Set<IEEE80211ModulationAndCodingScheme>> bandSetup = new HashMap<>();

        public ClientRateFilter(DataRateSetup[] setups) {
            // Groups every rate of the non-null setups by the scheme's own technology, merging
            // rates from several setups of the same technology.
            Map<WlanBand, Set<IEEE80211ModulationAndCodingScheme>> mcsBandSet = new HashMap<>();
            for (DataRateSetup s : setups) {
                if (s != null) {
                    for (DataRate rate : s.getDataRates()) {
                        IEEE80211ModulationAndCodingScheme mcsRate = rate.getRate();
                        mcsBandSet.computeIfAbsent(mcsRate.getTechnology(), t -> new HashSet<>()).add(mcsRate);
                    }
                }
            }
            mcsBandSet.forEach((tech, rateSet) -> {
                        Set<IEEE80211ModulationAndCodingScheme> allForTech = new HashSet(IEEE80211ModulationAndCodingScheme.getAllSchemesFor(tech));
                        // Listing every scheme of a technology counts as no restriction. For
                        // example, a setup that lists only some N schemes restricts N to those,
                        // while a technology that is listed in full, or not listed at all, passes
                        // every scheme.
                        if (!rateSet.equals(allForTech)) {
                            bandSetup.put(tech, rateSet);
                        }
                    }
            );
        }

        @Override
        public boolean test(IEEE80211ModulationAndCodingScheme t) {
            Set<IEEE80211ModulationAndCodingScheme> supportedRates = bandSetup.get(t.getTechnology());
            if (supportedRates != null) {
                return supportedRates.contains(t);
            }
            // Technologies with no restriction entry accept every scheme.
            return true;
        }
    }

}
