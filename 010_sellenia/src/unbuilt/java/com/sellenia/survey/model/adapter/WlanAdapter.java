/*
 * Describes WLAN adapter profiles, each made of a display name, a DataRateSettings holding one
 * DataRateSetup per technology, and a raw flag. Preset profiles are built once at class load from
 * the rate tables below, and the static block fills in the raw variants after the generic one
 * exists. Queries convert each setup's WLAN_BAND to WlanBand and scan the setups in array order.
 * From that scan, supports answers whether any setup matches a band, and sensitivity reads the
 * rate table of the first matching setup.
 */
package com.sellenia.survey.model.adapter;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.visualization.DataRate;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class WlanAdapter {
    
    /**
     * Created by its field initializer before the static block runs, so the block can attach the
     * identity conversion function to its settings. It carries the A, B and G setups,
     * DeviceIdentification.GENERIC and a false raw flag.
     */
    public static final WlanAdapter GENERIC_ADAPTER = new WlanAdapter(
            Messages.getString("WlanAdapter.Generic"), new DataRateSettings(
                    WlanAdapter.genericDataRateSetups(), "no chip here",
                    DeviceIdentification.GENERIC), //$NON-NLS-1$
            false);   
    
    public static final WlanAdapter RAW_ADAPTER;
    
    public static final WlanAdapter RAW_ADAPTER_A;
    public static final WlanAdapter RAW_ADAPTER_BG;
    public static final WlanAdapter RAW_ADAPTER_5GHZ;
    public static final WlanAdapter RAW_ADAPTER_2GHZ;
    public static final WlanAdapter RAW_ADAPTER_N;

    static {
        GENERIC_ADAPTER.getDataRateSettings().setConversionFunction(
                IdentityConversionFunction.INSTANCE);
        // The raw presets all use DeviceIdentification.NULL_DEVICE and a true raw flag, and differ
        // only in which setups they carry. RAW_ADAPTER has every setup, including both N setups,
        // with the 2.4 GHz one listed first.
        RAW_ADAPTER = new WlanAdapter(
                Messages.getString("WlanAdapter.Raw"), //$NON-NLS-1$
                new DataRateSettings(new DataRateSetup[] {
                        WlanAdapter.createADataRateSetup(), WlanAdapter.createBDataRateSetup(),
                        WlanAdapter.createGDataRateSetup(),WlanAdapter.createN24GHzDataRateSetup(),
                        WlanAdapter.createN5GHzDataRateSetup()},
                        "no chip here", DeviceIdentification.NULL_DEVICE), true);         //$NON-NLS-1$
        
        RAW_ADAPTER_A = new WlanAdapter(
                Messages.getString("WlanAdapter.RawInA"), //$NON-NLS-1$
                new DataRateSettings(new DataRateSetup[] {
                        WlanAdapter.createADataRateSetup()},
                        "no chip here", DeviceIdentification.NULL_DEVICE), true); 

        RAW_ADAPTER_BG = new WlanAdapter(
                Messages.getString("WlanAdapter.RawInBG"), //$NON-NLS-1$
                new DataRateSettings(new DataRateSetup[] {
                        WlanAdapter.createBDataRateSetup(), WlanAdapter.createGDataRateSetup()},
                        "no chip here", DeviceIdentification.NULL_DEVICE), true); 
        
        RAW_ADAPTER_5GHZ = new WlanAdapter(
                Messages.getString("WlanAdapter.RawInAN"), //$NON-NLS-1$
                new DataRateSettings(new DataRateSetup[] {
                        WlanAdapter.createADataRateSetup(),
                        WlanAdapter.createN5GHzDataRateSetup()},
                        "no chip here", DeviceIdentification.NULL_DEVICE), true); 
        
        RAW_ADAPTER_2GHZ = new WlanAdapter(
                Messages.getString("WlanAdapter.RawInBGN"), //$NON-NLS-1$
                new DataRateSettings(new DataRateSetup[] {
                        WlanAdapter.createBDataRateSetup(),
                        WlanAdapter.createGDataRateSetup(),
                        WlanAdapter.createN24GHzDataRateSetup()},
                        "no chip here", DeviceIdentification.NULL_DEVICE), true); 

        RAW_ADAPTER_N = new WlanAdapter(
                Messages.getString("WlanAdapter.RawInN"), //$NON-NLS-1$
                new DataRateSettings(new DataRateSetup[] {
                        WlanAdapter.createN24GHzDataRateSetup(),
                        WlanAdapter.createN5GHzDataRateSetup()},
                        "no chip here", DeviceIdentification.NULL_DEVICE), true); 
    }
    
    
    private final String name;
    private final DataRateSettings dataRateSettings;
    private final boolean isRawAdapter;

    public WlanAdapter(String name, DataRateSettings dataRateSettings, boolean isRawAdapter) {
        this.name = name;
        this.dataRateSettings = dataRateSettings;
        this.isRawAdapter = isRawAdapter;
    }

    public String getName() {
        return this.name;
    }

    public DataRateSettings getDataRateSettings() {
        return this.dataRateSettings;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Builds new setup objects on each call. The generic preset gets no N setup from here, so
     * N-band sensitivity queries on it fail.
     */
    private static DataRateSetup[] genericDataRateSetups() {
        DataRateSetup[] out = new DataRateSetup[] {
                WlanAdapter.createADataRateSetup(),
                WlanAdapter.createBDataRateSetup(), 
                WlanAdapter.createGDataRateSetup()};
        return out;
    }

    /**
     * Uses the four-argument DataRateSetup constructor, unlike the other setups here, which also
     * pass DeviceIdentification.NULL_DEVICE. Its rates merge the 802.11a and 5 GHz 802.11n tables.
     */
    private static DataRateSetup createN5GHzDataRateSetup() {
        return new DataRateSetup(
            26,
            161, 
            combinedAN_DataRatesFor5GHz(), WLAN_BAND.N);
    }

    private static DataRateSetup createN24GHzDataRateSetup() {
        return new DataRateSetup(1, 
                14, 
                combinedBGN_DataRatesFor24GHz(), WLAN_BAND.N, DeviceIdentification.NULL_DEVICE);
    }

    /**
     * Merges the B and G tables and sorts them, so the G setup lists 1, 2, 5.5, 6, 9, 11, 12 and
     * on up to 54 Mbps in ascending order.
     */
    public static DataRateSetup createGDataRateSetup() {
        DataRate[] dataRates = sortedByDataRate(combine(genericBDataRates(),
                genericGDataRates()));

        // add 802.11b data rates
        return new DataRateSetup(1, 
                14, dataRates,
                WLAN_BAND.G, DeviceIdentification.NULL_DEVICE);
    }

    /**
     * Passes the B table unsorted, because its literal order is already ascending, which
     * findSensitivity relies on; the A setup below does the same with the A table.
     */
    public static DataRateSetup createBDataRateSetup() {
        return new DataRateSetup(1, 
                14, genericBDataRates(),
                WLAN_BAND.B, DeviceIdentification.NULL_DEVICE);
    }

    public static DataRateSetup createADataRateSetup() {
        return new DataRateSetup(26, 
                161, genericADataRates(),
                WLAN_BAND.A, DeviceIdentification.NULL_DEVICE);
    }

    /**
     * 802.11n data rates for 2.4GHz band. Listed from lowest to highest. In 
     * addition allowed rate were widen to also allow data rates from 802.11b
     * and 802.11g.
     * @return Returns array of data rate descriptions
     */
    protected static DataRate[] combinedBGN_DataRatesFor24GHz(){
        return sortedByDataRate(combine(genericBDataRates(),
                genericGDataRates(),generic11nDataRatesFor24GhzBand()));
    }

    /**
     * Copies the set into a list and sorts it ascending by rate with Float.compare. The set
     * carries no order, so entries with equal rates would come out in an unspecified order, though
     * the tables merged here share no rate values.
     */
    private static DataRate[] sortedByDataRate(Set<DataRate> allDataRates) {
        ArrayList<DataRate> list = new ArrayList<DataRate>(allDataRates);
        Collections.sort(list, new Comparator<DataRate>() {
            public int compare(DataRate o1, DataRate o2){
                return Float.compare(o1.getRate(),o2.getRate());  
            }
        });
        // Passing an empty array lets toArray allocate one of the right size.
        return list.toArray(new DataRate[] {});
    }

    /**
     * Collects every entry of every array into a HashSet, so entries equal under DataRate's equals
     * and hashCode appear once. The array order is lost, so callers sort the result.
     */
    private static Set<DataRate> combine(DataRate[]... datarates) {
        Set<DataRate> output = new HashSet<DataRate>();
        for (DataRate[] array : datarates) {
            for (DataRate each : array) {
                output.add(each);
            }
        }
        return output;
    }

    /**
     * 802.11n data rates for 5GHz band. Listed from lowest to highest. In 
     * addition allowed rate were widen to also allow data rates from 802.11a.
     * @return Returns array of data rate descriptions
     */
     protected static DataRate[] combinedAN_DataRatesFor5GHz(){
        return sortedByDataRate(combine(genericADataRates(),
                generic11nDataRatesFor5GHzBand()));
    }
    
    /**
     * Definition for 802.11n data rates in the 2.4GHz band
     * @return Returns array of data rate descriptions
     */
    private static DataRate[] generic11nDataRatesFor24GhzBand() {
        return new DataRate[] {
                dataRate(6.5f, -91, 4),
                dataRate(13.0f, -90, 5), 
                dataRate(19.5f, -87, 7),
                dataRate(26.0f, -84, 10),
                dataRate(39.0f, -81, 13),
                dataRate(52.0f, -77, 15),
                dataRate(58.5f, -76, 16),
                dataRate(65.0f, -72, 18)
        };
    }    

    /**
     * Definition for 802.11n data rates in the 5GHz band
     * @return Returns array of data rate descriptions
     */
    private static DataRate[] generic11nDataRatesFor5GHzBand() {
        return new DataRate[] {
                dataRate(6.5f, -90, 4),
                dataRate(13.0f, -88, 5), 
                dataRate(19.5f, -86, 7),
                dataRate(26.0f, -83, 10),
                dataRate(39.0f, -81, 13),
                dataRate(52.0f, -76, 15),
                dataRate(58.5f, -75, 16),
                dataRate(65.0f, -72, 18)
        };
    }
    
    /**
     * Definition for 802.11a data rates
     * @return Returns array of data rate descriptions
     */
    private static DataRate[] genericADataRates() {
        return new DataRate[] {
                dataRate(6.0f, -87, 8), dataRate(9.0f, -87, 8),
                dataRate(12.0f, -87, 10), dataRate(18.0f, -87, 10),
                dataRate(24.0f, -82, 10), dataRate(36.0f, -79, 10),
                dataRate(48.0f, -74, 10), dataRate(54.0f, -72, 10) 
        };
    }

    /**
     * Definition for 802.11g data rates
     * @return Returns array of data rate descriptions
     */
    private static DataRate[] genericGDataRates() {
        return new DataRate[] {
                dataRate(6.0f, -86, 8), dataRate(9.0f, -86, 9),
                dataRate(12.0f, -86, 11), dataRate(18.0f, -86, 11),
                dataRate(24.0f, -84, 11), dataRate(36.0f, -80, 11),
                dataRate(48.0f, -75, 11), dataRate(54.0f, -71, 11) 
        };
    }

    /**
     * Definition for 802.11b data rates
     * @return Returns array of data rate descriptions
     */
    private static DataRate[] genericBDataRates() {
        return new DataRate[] {
                dataRate(1.0f, -94, 4), dataRate(2.0f, -91, 6),
                dataRate(5.5f, -87, 8), dataRate(11.0f, -82, 10)
        };
    }
    
    /**
     * Shorthand used by the tables: the arguments go to DataRate in order as rate, min_sensitivity
     * and min_snr.
     */
    private static DataRate dataRate(float rate, int min_sensitivity, int min_snr) {
        return new DataRate(rate, min_sensitivity, min_snr);
    }

    /**
     * Returns true as soon as any setup's technology maps to the requested band. A setup reached
     * before any match whose technology is not A, B, G or N makes the call throw
     * IllegalArgumentException.
     */
    public boolean supports(WlanBand band) {
        DataRateSetup[] setups = this.dataRateSettings.getSetups();
        for (DataRateSetup setup : setups) {
            WlanBand setupsBand = asWlanBand(setup.getTechnology());
            if (band.equals(setupsBand)) {
                return true;
            }
        }
        return false;
    }
    
    
    private WlanBand asWlanBand(WLAN_BAND technology) {
        // Only the four technologies named here translate; any other WLAN_BAND value throws
        // IllegalArgumentException.
        switch (technology) {
        case A:
            return WlanBand.A;
        case B:
            return WlanBand.B;
        case G:
            return WlanBand.G;
        case N:
            return WlanBand.N;
        default:
            throw new IllegalArgumentException("Unsupported WLAN band: " //$NON-NLS-1$
                    + technology);
        }
    }

    /**
     * Uses only the first setup whose band matches, so for RAW_ADAPTER an N-band query reads the
     * 2.4 GHz N table. A band with no setup, such as N on the generic adapter, throws
     * IllegalArgumentException.
     */
    public int sensitivity(com.sellenia.wifi.DataRate rate, WlanBand band) {
        DataRateSetup[] setups = this.dataRateSettings.getSetups();            
        for (DataRateSetup setup : setups) {
            WlanBand setupsBand = asWlanBand(setup.getTechnology());
            if (setupsBand.equals(band)) {
                return findSensitivity(rate, setup.getDataRates());
            }
        }
        throw new IllegalArgumentException("Unsupported band: " + band); //$NON-NLS-1$
    }

    /**
     * Scans in array order and returns the sensitivity of the first entry fast enough for the
     * requested rate; with ascending tables that is the slowest qualifying rate. Example: 10 Mbps
     * against the B table skips 1, 2 and 5.5 and returns the 11.0 entry's sensitivity. A request
     * above the fastest entry, such as 60 Mbps on the A table, throws IllegalArgumentException.
     */
    private int findSensitivity(com.sellenia.wifi.DataRate minimumDataRate, DataRate[] dataRates) {
        for (DataRate dataRate : dataRates) {
            if (minimumDataRate.toMegabitsPerSecond() <= dataRate.getRate()) {
                return dataRate.getSensitivity();
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean isRaw() {
        return this.isRawAdapter;
    }
    
}
