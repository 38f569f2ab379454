/*
 * Turns one native scan-result record into a survey Measurement made of an access-point part and a
 * station part. All values are read straight from the wrapped struct, and nothing else is stored.
 * When isNAP is set, the HT capability and HT info structs add bonding, guard-interval,
 * greenfield, extension-channel and MCS data, the band is set to N, the channel is set to the HT
 * control channel, and the station part also carries per-position RSSI lists. Timestamps are
 * baseTime plus the record's timeStamp in milliseconds.
 */
package com.sellenia.client;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.client.structure.EkaApiScanResultStruct;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.RateBandit;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.CiscoAccessPointInfo;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.NoneAccessPointInfo;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.VendorSpecificAccessPointInfo;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ScanResultMapper
{
    private static final Logger LOGGER = Logger.getLogger(ScanResultMapper.class);

    /**
     * The only state. Every getter reads it again on each call, so changes made to the struct
     * after construction show up in later calls.
     */
    private final EkaApiScanResultStruct scanResultStruct;

    public ScanResultMapper(EkaApiScanResultStruct scanResultStruct)
    {
        this.scanResultStruct = scanResultStruct;
    }

    public Measurement createMeasurement(TimePoint baseTime) {
        // The access-point part is built before the station part. Both read the same struct and
        // share no other state.
        return new DefaultMeasurement(createAccessPointMeasurement(), createStationMeasurement(baseTime));
    }

    private StationMeasurement createStationMeasurement(TimePoint baseTime)
    {
        if (this.scanResultStruct.isNAP.booleanValue())
        {
            return createMimoStationMeasurement(baseTime);
        }
        return new StationMeasurement(getMeasurementTimestamp(baseTime), getSignalStrength(),
                                      getNoisePower(), getScanChannel());
    }

    private StationMeasurement createMimoStationMeasurement(TimePoint baseTime)
    {
        // Both lists come from EXTRSSI, which returns three entries each; readings of 0 or -128
        // appear as UnknownPower.
        MimoData mimoData = new MimoData(this.scanResultStruct.extendedRssiInformation.getControlChannelRssiList(),
                                         this.scanResultStruct.extendedRssiInformation.getExtensionChannelRssiList());
        return new StationMeasurement(getMeasurementTimestamp(baseTime), getSignalStrength(),
                                      getNoisePower(), getScanChannel(), mimoData);
    }

    private AccessPointMeasurement createAccessPointMeasurement()
    {
        // The debug check comes first, so the vendor string is only built when it will be logged
        // and the record has a non-zero vendor identifier length.
        if (LOGGER.isDebugEnabled() && hasVendorSpecificInfo())
        {
            LOGGER.debug(parseVendorSpecificInfo());
        }
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(getMacAddress(),
                                                                                  getNetwork(), getAccessPointChannel());
        // The NAP branch below calls setWlanBand and setChannel again after these calls, with
        // WlanBand.N and the HT control channel.
        builder.setWlanBand(getWlanBand());
        builder.setSecurity(getSecurity());
        builder.setVendorSpecificInfo(getVendorSpecificInformation());
        if (this.scanResultStruct.isNAP.booleanValue())
        {
            builder.setChannelBonding(isChannelBonding());
            builder.setShortGuardInterval(isSgi20());
            builder.setShortGuardIntervalForBondedChannels(isSgi40());
            builder.setGreenFieldMode(isGreenfiend());
            builder.setExtensionChannel(getExtensionChannel());
            builder.setMaxSupportedMcsIndex(getMaxSupportedMCSIndex());
            builder.setWlanBand(WlanBand.N);
            builder.setChannel(getControlChannel());
        }
        return builder.build();
    }

    private Channel getControlChannel()
    {
        return this.scanResultStruct.HtInfo.getControlChannel();
    }

    private String parseVendorSpecificInfo()
    {
        return "VSI: '" + SelleniaClientInterface.toString(this.scanResultStruct.vendorSpecificIdentifier,
                                                         this.scanResultStruct.vendorSpecificIdentifierLength.intValue()) + "'";
    }

    private boolean hasVendorSpecificInfo()
    {
        return this.scanResultStruct.vendorSpecificIdentifierLength.intValue() > 0;
    }

    private int getMaxSupportedMCSIndex()
    {
        // Returns 0 when no MCS bit is set, so 0 stands both for "only index 0" and for "none".
        // For example, indices 0 to 15 give 15.
        List<Integer> supportedMcsSet = this.scanResultStruct.HtCapabilities.getSupportedMcsSet();
        if (supportedMcsSet.isEmpty())
        {
            return 0;
        }
        return Collections.max(supportedMcsSet);
    }

    private Channel getExtensionChannel()
    {
        return this.scanResultStruct.HtInfo.getExtensionChannel();
    }

    private VendorSpecificAccessPointInfo getVendorSpecificInformation()
    {
        // A length of 0 gives NoneAccessPointInfo. Any other length is passed, with the bytes, to
        // SelleniaClientInterface.toString, and the resulting string is always handed to
        // CiscoAccessPointInfo.create.
        if (this.scanResultStruct.vendorSpecificIdentifierLength.intValue() == 0)
        {
            return NoneAccessPointInfo.INSTANCE;
        }
        String vendorSpecificInformation = SelleniaClientInterface.toString(this.scanResultStruct.vendorSpecificIdentifier,
                                                                          this.scanResultStruct.vendorSpecificIdentifierLength.intValue());
        return CiscoAccessPointInfo.create(vendorSpecificInformation);
    }

    private boolean isGreenfiend()
    {
        return this.scanResultStruct.HtCapabilities.isGreenfield();
    }

    private boolean isSgi20()
    {
        return this.scanResultStruct.HtCapabilities.isSgi20();
    }

    private boolean isSgi40()
    {
        return this.scanResultStruct.HtCapabilities.isSgi40();
    }

    private boolean isChannelBonding()
    {
        return this.scanResultStruct.HtCapabilities.isChannelBondingSupported();
    }

    private Security getSecurity()
    {
        // Maps the four privacy codes from the WPA struct to Security values; any other code
        // becomes Security.unknown().
        switch (this.scanResultStruct.Wpa.getSecurity())
        {
            case PRIVACY_NONE:
                return Security.none();
            case PRIVACY_WEP:
                return Security.wep();
            case PRIVACY_WPA:
                return Security.wpa();
            case PRIVACY_WPA2:
                return Security.wpa2();
            default:
                return Security.unknown();
        }
    }

    private Channel getAccessPointChannel()
    {
        int channelNumber = this.scanResultStruct.apChannel.intValue();
        // A zero AP channel is replaced by the scan channel only when the scan channel is in
        // A_CHANNELS. For example, apChannel 0 with scan channel 36 gives 36 if 36 is in that set;
        // otherwise 0 is passed to Channel.fromNumber.
        if (channelNumber == 0 && ChannelSet.A_CHANNELS.contains(this.getScanChannel()))
        {
            channelNumber = getScanChannelNumber();
        }
        return Channel.fromNumber(channelNumber);
    }

    private Power getSignalStrength()
    {
        // The raw rssi is used as dBm directly, with no noise-floor offset, unlike the
        // per-position values in EXTRSSI.
        return Power.dBm(this.scanResultStruct.rssi.doubleValue());
    }

    private Channel getScanChannel()
    {
        return Channel.fromNumber(getScanChannelNumber());
    }

    private int getScanChannelNumber()
    {
        return this.scanResultStruct.scanChannel.intValue();
    }

    private Network getNetwork()
    {
        return new Network(SelleniaClientInterface.toString(this.scanResultStruct.ssid));
    }

    private MACAddress getMacAddress()
    {
        // For Meru access points, the address comes from the Meru struct's realmac instead of the
        // record's macAddress field.
        if (this.scanResultStruct.isMeruAP.booleanValue())
        {
            return MACAddress.from(SelleniaClientInterface.macAddressToIntArray(this.scanResultStruct.Meru.realmac));
        }
        return MACAddress.from(SelleniaClientInterface.macAddressToIntArray(this.scanResultStruct.macAddress));
    }

    private WlanBand getWlanBand()
    {
        int channelFrequency = this.scanResultStruct.channelInHz.intValue();
        int[] supportedRates = SelleniaClientInterface.
                combinedIntArrays(this.scanResultStruct.supportedRates, this.scanResultStruct.extSupportedRates);
        // Hands the frequency, the combined supported and extended rates, and the access-point
        // channel to RateBandit, which picks the band. The channel is computed again here, with
        // the same zero-channel fallback.
        return new RateBandit().getWlanBand(channelFrequency, supportedRates, getAccessPointChannel());
    }

    private Power getNoisePower()
    {
        double noise = this.scanResultStruct.noise.doubleValue();
        // A noise value of exactly 0 means no reading and gives UnknownPower; any other value,
        // such as -92, is used as dBm.
        if (noise == 0.0) {
            return UnknownPower.INSTANCE;
        }
        return Power.dBm(noise);
    }

    private TimePoint getMeasurementTimestamp(TimePoint baseTime) {
        int offset = this.scanResultStruct.timeStamp.intValue();
        // A negative offset is clamped to 0, so the timestamp is never earlier than baseTime. For
        // example, timeStamp 250 gives baseTime plus 250 ms.
        if (offset < 0) {
            offset = 0;
        }
        return baseTime.plus(Duration.milliseconds(offset));
    }
}
