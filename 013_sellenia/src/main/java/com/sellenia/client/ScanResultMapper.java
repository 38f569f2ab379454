/*
 * Converts one native scan-result structure into a survey Measurement by pairing an access-point
 * record (address, network, channel, information-element bytes, band) with a station-side record
 * (timestamp, signal, noise, scan channel, MIMO data). createMeasurement is the entry point, and
 * every private helper reads fields of the single wrapped structure. Nothing is cached, so the
 * structure is re-read on each call. Noise readings can be discarded through two optional
 * system-property thresholds that are read when the mapper is constructed.
 */
package com.sellenia.client;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.client.jni.stucture.JniScanResult;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtCapInformationElementBuilder;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElementUtil;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.google.common.primitives.Bytes;
import com.sun.jna.Native;

import java.util.Arrays;
import java.util.Optional;

import org.apache.log4j.Logger;

public class ScanResultMapper {
    private final static Logger LOGGER = Logger.getLogger(ScanResultMapper.class);
    public final JniScanResult scanResultStruct;
    /**
     * Integer.getInteger yields null when the property is absent or not an integer, and null turns
     * the matching threshold in getNoisePower off.
     */
    private final Integer noiseFilter24 = Integer.getInteger("2.4_noise_filter");
    private final Integer noiseFilter5 = Integer.getInteger("5_noise_filter");

    public ScanResultMapper(JniScanResult scanResultStruct) {
        this.scanResultStruct = scanResultStruct;
    }

    /**
     * The access-point part is built first. The station part carries the raw ieData array
     * alongside the derived values.
     */
    public Measurement createMeasurement(TimePoint baseTime) {
        return new DefaultMeasurement(
                createAccessPointMeasurement(),
                new StationMeasurement(getMeasurementTimestamp(baseTime), getSignalStrength(), getNoisePower(), getScanChannel(), createMimoData(), scanResultStruct.ieData));
    }

    /**
     * Access points that are not 802.11n share one null MIMO object. Otherwise the per-chain RSSI
     * lists for the control and extension channels are passed on.
     */
    private MimoData createMimoData() {
        if (!scanResultStruct.is80211nAp()) {
            return NullMimoData.getInstance();
        }

        return new MimoData(scanResultStruct.ExtendedRssi.getControlChannelRssiList(), scanResultStruct.ExtendedRssi.getExtensionChannelRssiList());
    }

    /**
     * Band starts as UNKNOWN and becomes N only in the branch that synthesizes HT elements. The
     * information-element calls run in a fixed order: vendor name, then Meru, then the HT or raw
     * bytes.
     */
    private AccessPointMeasurement createAccessPointMeasurement() {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(getMacAddress(), getNetwork(), getAccessPointChannel());
        builder.setWlanBand(WlanBand.UNKNOWN);
        builder.unsetSecurity();

        if (scanResultStruct.VendorSpecificIdentifierLength != 0) {
            // The identifier is cut to its stated length before Native.toString converts it, which
            // also stops at the first NUL byte.
            builder.setInformationElementBytes(InformationElementUtil.createAironetInformationElementWithName(
                    Native.toString(Arrays.copyOf(scanResultStruct.VendorSpecificIdentifier, scanResultStruct.VendorSpecificIdentifierLength))));
        }

        if (scanResultStruct.isMeruAp()) {
            builder.setInformationElementBytes(InformationElementUtil.createMeruInformationElementWithApMac(MACAddress.from(scanResultStruct.MeruIe.realmac)));
        }

        // An 802.11n access point that delivered no raw element bytes gets HT capability and HT
        // operation elements built from the structure's HT fields, and its channel is rebuilt from
        // the HT info.
        if (scanResultStruct.is80211nAp() && scanResultStruct.ieDataLength == 0) {
            final HtCapInformationElement htcap = HtCapInformationElementBuilder.htcap()
                    .supportedChannelWidth(isChannelBonding() ? HtCapInformationElement.SupportedChannelWidthSet._20_and_40 : HtCapInformationElement.SupportedChannelWidthSet._20_only)
                    .sgi20(isSgi20())
                    .sgi40(isSgi40())
                    .greenField(isGreenfiend())
                    .supportedMcsSet(scanResultStruct.HtCap.getSupportedMcsSet())
                    .maxAMPDULenghtExponent(Optional.of((short) 1))
                    .build();

            // The value -1 means there is no extension channel.
            final int extensionChannelNumber = scanResultStruct.HtInfo.getExtensionChannelNumber();
            final HtOperationInformationElement htop = new HtOperationInformationElement(
                    scanResultStruct.HtInfo.getControlChannelNumber(),
                    (extensionChannelNumber != -1) ? Optional.of(extensionChannelNumber) : Optional.empty());

            builder.setInformationElementBytes(Bytes.concat(htcap.toBytes(), htop.toBytes()));
            builder.setWlanBand(WlanBand.N);

            final int controlChannelNumber = scanResultStruct.HtInfo.getControlChannelNumber();
            if (extensionChannelNumber != -1) {
                // The centre is the midpoint of the two channel numbers. For example, control 36
                // and extension 40 give (36+40)/2 = 38 as a 40 MHz channel.
                builder.setChannel(Channel.wide(controlChannelNumber, (controlChannelNumber + extensionChannelNumber) / 2, ChannelBandwidth.BW_40));
            } else {
                builder.setChannel(Channel.fromNumber(controlChannelNumber));
            }
        } else if (scanResultStruct.ieDataLength != 0) {
            // Only the first ieDataLength bytes are kept. When both the 802.11n check and the
            // length test fail, no element bytes are set here.
            builder.setInformationElementBytes(Arrays.copyOf(scanResultStruct.ieData, scanResultStruct.ieDataLength));
        }
        return builder.build();
    }

    private boolean isGreenfiend() {
        return this.scanResultStruct.HtCap.isGreenfield();
    }

    private boolean isSgi20() {
        return this.scanResultStruct.HtCap.isSgi20();
    }

    private boolean isSgi40() {
        return this.scanResultStruct.HtCap.isSgi40();
    }

    private boolean isChannelBonding() {
        return this.scanResultStruct.HtCap.isChannelBondingSupported();
    }

    /**
     * If the access point reports channel 0 and the scan channel is in A_CHANNELS, the scan
     * channel number is used instead. Any other 0 goes to Channel.fromNumber unchanged.
     */
    private Channel getAccessPointChannel() {
        int channelNumber = this.scanResultStruct.getAccessPointChannelNumber();
        if (channelNumber == 0 && ChannelSet.A_CHANNELS.contains(getScanChannel())) {
            channelNumber = getScanChannelNumber();
        }

        return Channel.fromNumber(channelNumber);
    }

    private Power getSignalStrength() {
        return Power.dBm(this.scanResultStruct.Rssi);
    }

    private Channel getScanChannel() {
        return Channel.fromNumber(getScanChannelNumber());
    }

    private int getScanChannelNumber() {
        return this.scanResultStruct.getStationChannelNumber();
    }

    private Network getNetwork() {
        return this.scanResultStruct.getSsid();
    }

    private MACAddress getMacAddress() {
        return MACAddress.from(this.scanResultStruct.MacAddress);
    }

    /**
     * A raw noise value of 0 means no reading. A reading below the threshold for its channel set
     * is also dropped. For example, with 5_noise_filter=-100, a reading of -105 on an A channel
     * gives UnknownPower.
     */
    private Power getNoisePower() {
        if (this.scanResultStruct.Noise == 0 ||
                (noiseFilter24 != null && ChannelSet.BG_CHANNELS.contains(getScanChannel()) && this.scanResultStruct.Noise < noiseFilter24) ||
                (noiseFilter5 != null && ChannelSet.A_CHANNELS.contains(getScanChannel()) && this.scanResultStruct.Noise < noiseFilter5)) {
            LOGGER.debug("skipping noise: " + this.scanResultStruct.Noise + " on channel " + this.scanResultStruct.getStationChannelNumber());
            return UnknownPower.getInstance();
        }

        return Power.dBm(this.scanResultStruct.Noise);
    }

    private TimePoint getMeasurementTimestamp(final TimePoint baseTime) {
        // A negative offset is clamped to 0, so the measurement time is never before baseTime.
        int offset = (int) this.scanResultStruct.TimeStamp;
        if (offset < 0) {
            offset = 0;
        }
        return baseTime.plus(Duration.milliseconds(offset));
    }
}
