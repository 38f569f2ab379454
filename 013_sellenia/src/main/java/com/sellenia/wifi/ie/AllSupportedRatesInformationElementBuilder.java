/*
 * Spreads non-HT rates across a Supported Rates element and an Extended Supported Rates element.
 * Every mutator tries the supported-rates builder first and falls through to the extended builder
 * when the first one throws IllegalArgumentException. The static arrays are ready-made rate sets
 * for 802.11a, b, g and b/g. build() serializes into one byte array, while buildArray() returns
 * both element objects.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static com.sellenia.wifi.phy.IEEE80211NonHTRate.*;

public class AllSupportedRatesInformationElementBuilder {

    /**
     * The a and g presets list the same rates and the same basic rates.
     */
    public static final InformationElement[] ALL_SUPPORTED_80211_A = rates()
            .add(R6)
            .add(R9)
            .add(R12)
            .add(R18)
            .add(R24)
            .add(R36)
            .add(R48)
            .add(R54)
            .addBSSBasicRate(R6)
            .addBSSBasicRate(R12)
            .addBSSBasicRate(R24)
            .buildArray();

    public static final InformationElement[] ALL_SUPPORTED_80211_B = rates()
            .add(R1)
            .add(R2)
            .add(R5_5)
            .add(R11)
            .addBSSBasicRate(R5_5)
            .addBSSBasicRate(R11)
            .buildArray();

    public static final InformationElement[] ALL_SUPPORTED_80211_G = rates()
            .add(R6)
            .add(R9)
            .add(R12)
            .add(R18)
            .add(R24)
            .add(R36)
            .add(R48)
            .add(R54)
            .addBSSBasicRate(R6)
            .addBSSBasicRate(R12)
            .addBSSBasicRate(R24)
            .buildArray();

    /**
     * Calls are routed in the order written, so the four lower rates are offered to the
     * supported-rates builder before the higher rates. Any rate that builder rejects goes to the
     * extended builder.
     */
    public static final InformationElement[] ALL_SUPPORTED_80211_BG = rates()
            .add(R1)
            .add(R2)
            .add(R5_5)
            .add(R11)
            .addBSSBasicRate(R5_5)
            .addBSSBasicRate(R11)
            .add(R6)
            .add(R9)
            .add(R12)
            .add(R18)
            .add(R24)
            .add(R36)
            .add(R48)
            .add(R54)
            .addBSSBasicRate(R6)
            .addBSSBasicRate(R12)
            .addBSSBasicRate(R24)
            .buildArray();

    public static AllSupportedRatesInformationElementBuilder rates() {
        return new AllSupportedRatesInformationElementBuilder();
    }

    /**
     * Each builder instance owns one mutable pair of element builders. State accumulates across
     * calls, and building does not reset it.
     */
    SupportedRatesInformationElementBuilder supportedRatesIEBuilder = new SupportedRatesInformationElementBuilder();
    ExtendedSupportedRatesInformationElementBuilder extendedSupportedRatesIEBuilder = new ExtendedSupportedRatesInformationElementBuilder();

    /**
     * An IllegalArgumentException thrown by the extended builder is not caught and reaches the
     * caller.
     */
    public AllSupportedRatesInformationElementBuilder addBSSBasicRate(IEEE80211NonHTRate rate)
    {
        try {
            supportedRatesIEBuilder.addBSSBasicRate(rate);
        } catch (IllegalArgumentException e) {
            extendedSupportedRatesIEBuilder.addBSSBasicRate(rate);
        }
        return this;
    }

    public AllSupportedRatesInformationElementBuilder add(IEEE80211NonHTRate rate)
    {
        try {
            supportedRatesIEBuilder.add(rate);
        } catch (IllegalArgumentException e) {
           extendedSupportedRatesIEBuilder.add(rate);
        }
        return this;
    }

    public AllSupportedRatesInformationElementBuilder setBSSMembershipSelector_HT()
    {
        try {
            supportedRatesIEBuilder.setBSSMembershipSelector_HT();
        } catch (IllegalArgumentException e) {
            extendedSupportedRatesIEBuilder.setBSSMembershipSelector_HT();
        }
        return this;
    }

    public AllSupportedRatesInformationElementBuilder setBSSMembershipSelector_VHT()
    {
        try {
            supportedRatesIEBuilder.setBSSMembershipSelector_VHT();
        } catch (IllegalArgumentException e) {
            extendedSupportedRatesIEBuilder.setBSSMembershipSelector_VHT();
        }
        return this;
    }

    public SupportedRatesInformationElement buildSupportedRates() {
        return supportedRatesIEBuilder.build();
    }

    public ExtendedSupportedRatesInformationElement buildExtendedSupportedRates() {
        return extendedSupportedRatesIEBuilder.build();
    }

    /**
     * The extended element is always included here, even when it holds no rates, whereas build()
     * omits it in that case.
     */
    public InformationElement[] buildArray() {
        return new InformationElement[] {
                buildSupportedRates(),
                buildExtendedSupportedRates()
        };
    }

    /**
     * ByteArrayOutputStream.write(byte[]) is declared with IOException through OutputStream, but
     * this in-memory stream does not throw it. The initial capacity of 10 grows as needed.
     */
    public byte[] build() {
        ByteArrayOutputStream informationElementBytes = new ByteArrayOutputStream(10);
        try
        {
            informationElementBytes.write(supportedRatesIEBuilder.build().toBytes());
        }
        catch(IOException e) {
            // WONT HAPPEN
        }
        // A rate set that fits in the first element therefore serializes as that single element.
        if (!extendedSupportedRatesIEBuilder.isEmpty()) {
            try
            {
                informationElementBytes.write(extendedSupportedRatesIEBuilder.build().toBytes());
            }
            catch(IOException e) {
                // WONT HAPPEN
            }
        }
        return informationElementBytes.toByteArray();
    }
}
