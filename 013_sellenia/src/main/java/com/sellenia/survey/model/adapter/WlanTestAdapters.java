/*
 * Defines a fixed set of WlanAdapter constants, each pairing a display name with a
 * DataRateSettings built from one or more DataRateSetup objects, and passing false as the last
 * constructor argument. The static helpers at the bottom make those setups with
 * DataRateSetupBuilder: each builds a new builder with a maximum channel bandwidth, adds frequency
 * band and WLAN standard pairs, then returns the whole built list or only its first element. The
 * constants differ in which standards and bandwidth caps they combine, in GENERIC versus
 * NULL_DEVICE identification, and in MimoDefinition. They are assigned in declaration order during
 * class initialization, calling helpers declared further down, which read none of the constants.
 */
package com.sellenia.survey.model.adapter;

import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members, so every constant is one shared instance; any change made to an
 * adapter through one caller would be seen by all others.
 */
public class WlanTestAdapters {

    /**
     * Takes its setups straight from DataRateSetupBuilder.createAllRates(false, true) rather than
     * from a helper in this class, so its standard mix is whatever that method yields; its name is
     * a literal, not a Messages lookup.
     */
    public static final WlanAdapter GENERIC_ADAPTER =
            new WlanAdapter("Generic",
                new DataRateSettings(DataRateSetupBuilder.createAllRates(false, true).toArray(new DataRateSetup[0]),
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * Returns the whole built list rather than one element: B and G on 2.4 GHz, then A on 5 GHz,
     * in that add order, all under a 20 MHz cap. Uses the two-argument add, whereas the G, N, AC
     * and AX single-setup helpers below pass false as a third argument.
     */
    public static List<DataRateSetup> createABGRates() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_20).
                add(FrequencyBand.TWO, WlanBand.B).
                add(FrequencyBand.TWO, WlanBand.G).
                add(FrequencyBand.FIVE, WlanBand.A).build();
    }
    
    /**
     * Same shape as createABGRates but adds N on both bands and raises the cap for the whole
     * builder to 40 MHz, so B, G and A here are built under BW_40, while createBDataRateSetup,
     * createGDataRateSetup and createADataRateSetup use BW_20.
     */
    public static List<DataRateSetup> createUpToNRates() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_40).
                add(FrequencyBand.TWO, WlanBand.B).
                add(FrequencyBand.TWO, WlanBand.G).
                add(FrequencyBand.TWO, WlanBand.N).
                add(FrequencyBand.FIVE, WlanBand.A).
                add(FrequencyBand.FIVE, WlanBand.N).build();
    }

    /**
     * Converts the createABGRates list to an array for DataRateSettings; it is the only GENERIC
     * constant whose name comes from Messages, so its label follows the active locale.
     */
    public static final WlanAdapter GENERIC_ABG_ADAPTER =
            new WlanAdapter(
                Messages.getString("WlanAdapter.Generic"),
                new DataRateSettings(createABGRates().toArray(new DataRateSetup[0]),
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * The GENERIC single- and multi-standard adapters carry the same setups as their RAW
     * counterparts further down, but with DeviceIdentification.GENERIC instead of NULL_DEVICE;
     * GENERIC_ADAPTER_AN is the exception, as noted below.
     */
    public static final WlanAdapter GENERIC_ADAPTER_A =
            new WlanAdapter("Generic a",
                new DataRateSettings(new DataRateSetup[] { createADataRateSetup() },
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter GENERIC_ADAPTER_B =
            new WlanAdapter("Generic b",
                new DataRateSettings(new DataRateSetup[] { createBDataRateSetup() },
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter GENERIC_ADAPTER_BG =
            new WlanAdapter("Generic b/g",
                new DataRateSettings(
                    new DataRateSetup[] { createBDataRateSetup(), createGDataRateSetup() },
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * Pairs A at 20 MHz with N at 40 MHz on 5 GHz; unlike RAW_ADAPTER_5GHZ it has no AC entry.
     */
    public static final WlanAdapter GENERIC_ADAPTER_AN =
            new WlanAdapter("Generic a/n",
                new DataRateSettings(
                    new DataRateSetup[] { createADataRateSetup(), createN5GHz40MHzDataRateSetup() },
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter GENERIC_ADAPTER_BGN =
            new WlanAdapter("Generic b/g/n",
                new DataRateSettings(
                    new DataRateSetup[] { createBDataRateSetup(), createGDataRateSetup(), createN24GHz40MHzDataRateSetup() },
                    "no chip here", DeviceIdentification.GENERIC, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * RAW adapters use DeviceIdentification.NULL_DEVICE; the ones down to RAW_ADAPTER_N and
     * RAW_ADAPTER_AC take their names from Messages keys, while the MIMO and bandwidth variants
     * use literal names.
     */
    public static final WlanAdapter RAW_ADAPTER_A =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInA"),
                new DataRateSettings(new DataRateSetup[] { createADataRateSetup() }, "no chip here",
                    DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_B =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInB"),
                new DataRateSettings(new DataRateSetup[] { createBDataRateSetup() }, "no chip here",
                        DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_BG =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInBG"),
                new DataRateSettings(
                    new DataRateSetup[] { createBDataRateSetup(), createGDataRateSetup() },
                    "no chip here", DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);

    /**
     * Three 5 GHz setups with different caps: A at 20 MHz, N at 40 MHz and AC at the 160 MHz
     * default of the no-argument createACDataRateSetup.
     */
    public static final WlanAdapter RAW_ADAPTER_5GHZ =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInAN"),
                new DataRateSettings(
                        new DataRateSetup[] { createADataRateSetup(), createN5GHz40MHzDataRateSetup(),createACDataRateSetup()  },
                        "no chip here", DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_2GHZ =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInBGN"),
                new DataRateSettings(
                    new DataRateSetup[] { createBDataRateSetup(), createGDataRateSetup(), createN24GHz40MHzDataRateSetup() },
                    "no chip here", DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * N only, one setup per band, both capped at 40 MHz, with no A, B or G entries.
     */
    public static final WlanAdapter RAW_ADAPTER_N =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInN"),
                new DataRateSettings(
                    new DataRateSetup[] { createN24GHz40MHzDataRateSetup(), createN5GHz40MHzDataRateSetup() },
                    "no chip here", DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * The four N variants share the createUpToNRates content (five adds, all at BW_40) and differ
     * only in MimoDefinition, whose two arguments match the count in the name, for example 2 and 2
     * for 2x2. Each calls createUpToNRates again, so each list comes from its own builder.
     */
    public static final WlanAdapter RAW_ADAPTER_N_1x1 =
            new WlanAdapter("Raw (802.11n 1x1)",
                new DataRateSettings(createUpToNRates().toArray(new DataRateSetup[0]),
                    "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(1, 1)),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_N_2x2 =
            new WlanAdapter("Raw (802.11n 2x2)",
                new DataRateSettings(createUpToNRates().toArray(new DataRateSetup[0]),
                    "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(2, 2)),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_N_3x3 =
            new WlanAdapter("Raw (802.11n 3x3)",
                new DataRateSettings(createUpToNRates().toArray(new DataRateSetup[0]),
                    "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(3, 3)),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_N_4x4 =
            new WlanAdapter("Raw (802.11n 4x4)",
                new DataRateSettings(createUpToNRates().toArray(new DataRateSetup[0]),
                    "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(4, 4)),
                false);
    
    /**
     * Single AC setup at the 160 MHz default with MimoDefinition.UNDEFINED; RAW_ADAPTER_AC_1x1
     * through RAW_ADAPTER_AC_7x7 build the same setup and change only the MimoDefinition.
     */
    public static final WlanAdapter RAW_ADAPTER_AC =
            new WlanAdapter(Messages.getString("WlanAdapter.RawInAC"),
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() }, "no chip here",
                        DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * The three bandwidth variants keep UNDEFINED MIMO and pass the cap explicitly, 20, 40 and 80
     * MHz, instead of the 160 MHz default.
     */
    public static final WlanAdapter RAW_ADAPTER_AC_20MHz =
            new WlanAdapter("Raw (802.11ac 20MHz)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup(ChannelBandwidth.BW_20) }, "no chip here",
                        DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_AC_40MHz =
            new WlanAdapter("Raw (802.11ac 40MHz)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup(ChannelBandwidth.BW_40) }, "no chip here",
                        DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_AC_80MHz =
            new WlanAdapter("Raw (802.11ac 80MHz)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup(ChannelBandwidth.BW_80) }, "no chip here",
                        DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED),
                false);
    
    /**
     * MimoDefinition arguments run from 1 and 1 here up to 7 and 7 at RAW_ADAPTER_AC_7x7, one
     * constant per count.
     */
    public static final WlanAdapter RAW_ADAPTER_AC_1x1 =
            new WlanAdapter("Raw (802.11ac 1x1)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(1, 1)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AC_2x2 =
            new WlanAdapter("Raw (802.11ac 2x2)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(2, 2)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AC_3x3 =
            new WlanAdapter("Raw (802.11ac 3x3)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(3, 3)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AC_4x4 =
            new WlanAdapter("Raw (802.11ac 4x4)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(4, 4)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AC_5x5 =
            new WlanAdapter("Raw (802.11ac 5x5)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(5, 5)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AC_6x6 =
            new WlanAdapter("Raw (802.11ac 6x6)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(6, 6)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AC_7x7 =
            new WlanAdapter("Raw (802.11ac 7x7)",
                new DataRateSettings(new DataRateSetup[] { createACDataRateSetup() },
                        "no chip here", DeviceIdentification.NULL_DEVICE, new MimoDefinition(7, 7)),
                false);

    /**
     * The AX variants pass the array from createAXDataRateSetup directly, with no toArray call
     * here, and differ only in MimoDefinition from 1x1 to 7x7; each call builds a fresh
     * two-element array.
     */
    public static final WlanAdapter RAW_ADAPTER_AX_1x1 =
            new WlanAdapter("Raw (802.11ax 1x1)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                    DeviceIdentification.NULL_DEVICE, new MimoDefinition(1, 1)),
                false);
    
    public static final WlanAdapter RAW_ADAPTER_AX_2x2 =
            new WlanAdapter("Raw (802.11ax 2x2)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                        DeviceIdentification.NULL_DEVICE, new MimoDefinition(2, 2)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AX_3x3 =
            new WlanAdapter("Raw (802.11ax 3x3)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                        DeviceIdentification.NULL_DEVICE, new MimoDefinition(3, 3)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AX_4x4 =
            new WlanAdapter("Raw (802.11ax 4x4)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                        DeviceIdentification.NULL_DEVICE, new MimoDefinition(4, 4)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AX_5x5 =
            new WlanAdapter("Raw (802.11ax 5x5)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                        DeviceIdentification.NULL_DEVICE, new MimoDefinition(5, 5)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AX_6x6 =
            new WlanAdapter("Raw (802.11ax 6x6)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                        DeviceIdentification.NULL_DEVICE, new MimoDefinition(6, 6)),
                false);

    public static final WlanAdapter RAW_ADAPTER_AX_7x7 =
            new WlanAdapter("Raw (802.11ax 7x7)",
                new DataRateSettings(createAXDataRateSetup(), "no chip here",
                        DeviceIdentification.NULL_DEVICE, new MimoDefinition(7, 7)),
                false);

    
    /**
     * Builds a two-element array with 2.4 GHz AX capped at 40 MHz first and 5 GHz AX capped at 160
     * MHz second; Arrays.asList followed by toArray only turns the two setups into the
     * DataRateSetup[] that DataRateSettings takes.
     */
    private static DataRateSetup[] createAXDataRateSetup() {
        return Arrays.asList(
                createAX2_4GHzDataRateSetup(ChannelBandwidth.BW_40),
                createAX5GHzDataRateSetup(ChannelBandwidth.BW_160)).toArray(new DataRateSetup[0]);
    }


    /**
     * Default used by every AC constant that names no bandwidth, including RAW_ADAPTER_5GHZ and
     * the AC MIMO variants.
     */
    private static DataRateSetup createACDataRateSetup() {
        return createACDataRateSetup(ChannelBandwidth.BW_160);
    }

    /**
     * Builds a list from one add and returns its first element through iterator().next(); if build
     * returned an empty list this would throw NoSuchElementException, failing class initialization
     * for any constant that uses it. The other single-setup helpers below follow the same pattern,
     * varying band, standard and cap.
     */
    public static DataRateSetup createN5GHz40MHzDataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_40).
                add(FrequencyBand.FIVE, WlanBand.N, false).build().iterator().next();
    }

    public static DataRateSetup createN24GHz40MHzDataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_40).
                add(FrequencyBand.TWO, WlanBand.N, false).build().iterator().next();
    }

    /**
     * Same as createN5GHz40MHzDataRateSetup except that the builder cap is BW_20.
     */
    public static DataRateSetup createN5GHz20MHzDataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_20).
                add(FrequencyBand.FIVE, WlanBand.N, false).build().iterator().next();
    }

    /**
     * Same as createN24GHz40MHzDataRateSetup except that the builder cap is BW_20.
     */
    public static DataRateSetup createN24GHz20MHzDataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_20).
                add(FrequencyBand.TWO, WlanBand.N, false).build().iterator().next();
    }

    /**
     * The caller picks the cap; the constants here pass BW_20, BW_40 or BW_80, or get BW_160
     * through the no-argument overload.
     */
    public static DataRateSetup createACDataRateSetup(ChannelBandwidth maxSupportedBandwidth) {
        return new DataRateSetupBuilder(maxSupportedBandwidth).
                add(FrequencyBand.FIVE, WlanBand.AC, false).build().iterator().next();
    }
    

    /**
     * The caller picks the cap; createAXDataRateSetup passes BW_160.
     */
    public static DataRateSetup createAX5GHzDataRateSetup(ChannelBandwidth maxSupportedBandwidth) {
        return new DataRateSetupBuilder(maxSupportedBandwidth).
                add(FrequencyBand.FIVE, WlanBand.AX, false).build().iterator().next();
    }

    /**
     * createAXDataRateSetup passes BW_40 here, narrower than the cap it gives the 5 GHz AX setup.
     */
    public static DataRateSetup createAX2_4GHzDataRateSetup(ChannelBandwidth maxSupportedBandwidth) {
        return new DataRateSetupBuilder(maxSupportedBandwidth).
                add(FrequencyBand.TWO, WlanBand.AX, false).build().iterator().next();
    }

    /**
     * G on 2.4 GHz at 20 MHz, using the three-argument add with false, while the B and A helpers
     * below use the two-argument add.
     */
    public static DataRateSetup createGDataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_20).
                add(FrequencyBand.TWO, WlanBand.G, false).build().iterator().next();
    }

    /**
     * B is always built under a 20 MHz cap here, even though createUpToNRates builds B under 40
     * MHz.
     */
    public static DataRateSetup createBDataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_20).
                add(FrequencyBand.TWO, WlanBand.B).build().iterator().next();
    }

    /**
     * A on 5 GHz at 20 MHz, used by GENERIC_ADAPTER_A, GENERIC_ADAPTER_AN, RAW_ADAPTER_A and
     * RAW_ADAPTER_5GHZ, each call building its own builder.
     */
    public static DataRateSetup createADataRateSetup() {
        return new DataRateSetupBuilder(ChannelBandwidth.BW_20).
                add(FrequencyBand.FIVE, WlanBand.A).build().iterator().next();
    }

}
