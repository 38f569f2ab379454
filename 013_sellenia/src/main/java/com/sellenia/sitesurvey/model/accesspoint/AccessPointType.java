/*
 * Describes an access point model as a vendor and model pair, an ordered list of radio types and
 * an auto-planning flag, and builds new simulated access points from it. createAccessPoint turns
 * each WLAN radio type into a simulated Wi-Fi radio on the lowest channel that both the band and
 * the caller's channel set allow, and each Bluetooth type into a simulated BLE radio. All radios
 * of one access point share a single mounting. Equality covers the vendor model, the radio type
 * list in order and the flag, while the hash code leaves the flag out.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.BluetoothDeviceProperties;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccessPointType {
    /**
     * channelFrom returns this fixed channel for any Bluetooth radio type instead of picking one
     * from the allowed set.
     */
    private static final int BLUETOOTH_CHANNEL = BluetoothDeviceProperties.REPRESENTATIVE_IEEE802_11_2DOT4GHZ_CHANNEL_FOR_BLUETOOTH_COVERAGE_COMPUTATIONS;
    private final List<RadioType> radioTypes;
    private final AccessPointVendorModel accessPointVendorModel;
    private final boolean defaultInAutoPlanning;
    
    public static AccessPointType twoBandOmnidirectional() {
        // A 2.4 GHz G-band radio and a 5 GHz A-band radio, both omnidirectional, with vendor and
        // model text from localized messages and the planning flag left false.
        DefaultRadioType[] radioTypes = new DefaultRadioType[] {
                DefaultRadioType.createWithoutSpatialStreams(WlanBand.G, AntennaType.omnidirectional(), FrequencyBand.TWO),
                DefaultRadioType.createWithoutSpatialStreams(WlanBand.A, AntennaType.omnidirectional(), FrequencyBand.FIVE)
        };
        return new AccessPointType(Messages.getString("AccessPointType.DefaultDualBandOmniVendor"), Messages.getString("AccessPointType.DefaultDualBandOmniModel"), radioTypes);
    }

    public AccessPointType(String vendorName, String model, boolean defaultInPlanning, DefaultRadioType... types) {
        this.accessPointVendorModel = new AccessPointVendorModel(vendorName, model);
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this.radioTypes = Arrays.asList(types);
        this.defaultInAutoPlanning = defaultInPlanning;
    }
    
    public AccessPointType(String vendorName, String model, DefaultRadioType... types) {
        this(vendorName, model, false, types);
    }
    
    public Stream<RadioType> radioTypes() {
        return this.radioTypes.stream();
    }
    
    public boolean containsSwDefinableFrequencyBand() {
        for (RadioType radioType : this.radioTypes) {
            if (radioType.isSwDefinableFrequencyBand()) {
                return true;
            }
        }
        return false;
    }

    public AccessPointVendorModel getAccessPointVendorModel() {
        return this.accessPointVendorModel;
    }
    
    public String getVendorName() {
        return this.accessPointVendorModel.getVendor().getVendor();
    }

    public String getModel() {
        return this.accessPointVendorModel.getModel().getModel();
    }
    
    public boolean isDefaultInAutoPlanning() {
        return this.defaultInAutoPlanning;
    }

    public AccessPoint createAccessPoint(ChannelSet allowedChannels) {
        List<RadioType> radioTypes = radioTypes().collect(Collectors.toList());
        List<Radio> radios = new ArrayList<>(radioTypes.size());
        AntennaType.Mounting defaultMounting = findDefaultMounting();
        for (RadioType radioType : radioTypes) {
            if (radioType.getRadioTechnology().isWlan()) {
                // Each WLAN radio gets its channel first, and its frequency band is then derived
                // from that channel.
                Channel channel = channelFrom(allowedChannels, radioType);
                FrequencyBand frequencyBand = FrequencyBand.forChannel(channel);
                SimulatedWifiRadio radio = SimulatedWifiRadioImpl.create(new ID(), 
                        radioType.getAllDefaultAntennas(), frequencyBand);
                radio.setAntenna(radioType.getDefaultAntennaType());
                radio.setMounting(defaultMounting);
                radio.setAntennaDirection(radioType.getAntennaDirection().toDegreeValue());
                radio.setBandChannel(new BandChannel(radioType.getBand(), channel));
                // Spatial streams are set only for bands with the AdditionalSpatialStreams
                // feature, using the transmit stream count of the MIMO definition.
                if (radioType.getBand().getFeatures().contains(WlanBand.Feature.AdditionalSpatialStreams)) {
                    radio.setSpatialStreamCount(radioType.getMimoDefinition().getSpatialStreamsTx());
                }
                radios.add(radio);
            } else if (radioType.getRadioTechnology().isBluetooth()) {
                // Bluetooth radios get antennas, mounting and direction, but no channel or
                // frequency band.
                SimulatedBleRadio radio = SimulatedBleRadioImpl.create(new ID(), radioType.getAllDefaultAntennas());
                radio.setAntenna(radioType.getDefaultAntennaType());
                radio.setMounting(defaultMounting);
                radio.setAntennaDirection(radioType.getAntennaDirection().toDegreeValue());
                radios.add(radio);
            }
        }
        // Radio types that are neither WLAN nor Bluetooth produce no radio.
        return AccessPoint.withRadios(radios, getAccessPointVendorModel());
    }

    private AntennaType.Mounting findDefaultMounting() {
        // Takes the default mounting of any non-Bluetooth type's antenna; if every type is
        // Bluetooth, it falls back to the first type.
        return radioTypes().filter(radioType ->
            !radioType.getRadioTechnology().equals(RadioTechnology.BLUETOOTH))
            .map(radioType ->
                radioType.getDefaultAntennaType().getDefaultMounting())
            .findAny()
            .orElse(this.radioTypes.get(0)
                .getDefaultAntennaType().getDefaultMounting());     
    }

    private Channel channelFrom(ChannelSet allowedChannels, RadioType radioType) {
        ChannelSet selectableChannels = selectableChannels(allowedChannels, radioType);

        // The Bluetooth check comes before the emptiness check, so a Bluetooth type gets the fixed
        // channel even when no channel is selectable.
        if (radioType.getRadioTechnology().isBluetooth()) {
            return Channel.fromNumber(BLUETOOTH_CHANNEL, true);
        } else if(selectableChannels.isEmpty()) {
            return UnknownChannel.getInstance();
        }
        return selectableChannels.lowest();
    }

    private ChannelSet selectableChannels(ChannelSet allowedChannels, RadioType radioType) {
        // Keeps the band's channels that the caller allows, then only those inside the radio
        // type's frequency band.
        ChannelSet channelsAllowedByTechnology = radioType.getBand().channelSet().keep(allowedChannels);
        return channelsAllowedByTechnology.filter(new Specification<Channel>() {
            @Override
            public boolean matches(Channel channel) {
                return radioType.getFrequencyBand().contains(channel);
            }
        });
    }

    @Override
    public String toString() {
        return this.accessPointVendorModel.describe();
    }
    
    @Override
    public int hashCode() {
        // The flag is left out of the hash, which stays consistent with equals because equal
        // objects share vendor model and types.
        return this.accessPointVendorModel.hashCode() ^ this.radioTypes.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        AccessPointType that = (AccessPointType) obj;
        return that.accessPointVendorModel.equals(this.accessPointVendorModel) &&
               that.radioTypes.equals(this.radioTypes) && 
                that.defaultInAutoPlanning == this.defaultInAutoPlanning;
    }

    public boolean hasSomeBluetoothRadio() {
        return radioTypes.stream().anyMatch(type -> type.getRadioTechnology().isBluetooth());
    }

    public boolean hasOnlyBluetoothRadio() {
        // allMatch is true for an empty radio type list, so a type with no radios counts as
        // Bluetooth-only.
        return radioTypes.stream().allMatch(type -> type.getRadioTechnology().isBluetooth());
    }
}
