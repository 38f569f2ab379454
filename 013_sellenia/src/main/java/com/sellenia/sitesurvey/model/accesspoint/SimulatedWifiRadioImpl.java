/*
 * Models a simulated Wi-Fi radio whose band and channel, MIMO stream count, greenfield flag and
 * short guard interval flag are kept in undoable properties. It turns those settings into a
 * synthetic access point measurement carrying 802.11 information elements. Setting a band or a
 * band-channel calls limitBandBasedFeatures, which pulls the stream count, SGI and greenfield back
 * to what the new band supports. createAccessPointMeasurement always adds a supported-rates
 * element and then adds HT, VHT and HE elements depending on the band. Rate and MCS data come from
 * a replaceable configuration provider.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtCapInformationElementBuilder;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtCapInformationElement;
import com.sellenia.wifi.ie.VhtOperationInformationElement;
import com.sellenia.wifi.ie.he.HECapInformationElementBuilder;
import com.sellenia.wifi.ie.he.HEOperationInformationElement;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Power;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class SimulatedWifiRadioImpl extends AbstractSimulatedRadio<MACAddress, AccessPointMeasurement>
  implements SimulatedWifiRadio {

  public static final Power DEFAULT_TRANSMIT_POWER_2_4_GHZ = Power.milliWatts(6.31);
  public static final Power DEFAULT_TRANSMIT_POWER_5_GHZ = Power.milliWatts(25);

  /**
   * Starts as BandChannel.UNKNOWN. getChannel, getWlanBand, getFrequencyBand and the element
   * builders all read the channel or band from this single property.
   */
  private final UndoableProperty<AbstractRadio, BandChannel> bandChannel = new UndoableProperty<>(this, BandChannel.UNKNOWN);
  /**
   * Greenfield starts off and SGI starts on. Their setters refuse to turn either flag on when the
   * current band lacks that feature.
   */
  private final UndoableProperty<AbstractRadio, Boolean> greenField = new UndoableProperty<>(this, false);
  private final UndoableProperty<AbstractRadio, Boolean> shortGuardInterval = new UndoableProperty<>(this, true);
  
  /**
   * Starts as DEFAULT and changes only through setSimulatedRadioMcsConfigurationProvider.
   * copyWithId does not carry it over, so a copy uses DEFAULT.
   */
  private SimulatedRadioRateConfigurationProvider rateConfigurationProvider = SimulatedRadioRateConfigurationProvider.DEFAULT;
  
  public static SimulatedWifiRadioImpl createWLAN() {
    return new SimulatedWifiRadioImpl(new ID(), RadioTechnology.IEEE802_11, FrequencyBand.UNKNOWN);
  }
  
  public static SimulatedWifiRadioImpl createWLAN(FrequencyBand frequencyBand) {
    return new SimulatedWifiRadioImpl(new ID(), RadioTechnology.IEEE802_11, frequencyBand);
  }
  
  public static SimulatedWifiRadioImpl createWLAN(FrequencyBand frequencyBand, RadioAntennaTypes defaultAntennaTypes) {
    return new SimulatedWifiRadioImpl(new ID(), defaultAntennaTypes, RadioTechnology.IEEE802_11, frequencyBand);
  }
  
  public static SimulatedWifiRadioImpl create(ID id, RadioAntennaTypes allDefaultAntennas, FrequencyBand frequencyBand) {
    return new SimulatedWifiRadioImpl(id, allDefaultAntennas, RadioTechnology.IEEE802_11, frequencyBand);
  }

  private SimulatedWifiRadioImpl(ID id, RadioTechnology inRadioTechnology, FrequencyBand frequencyBand) {
    super(id, inRadioTechnology, frequencyBand);
  }
  
  private SimulatedWifiRadioImpl(ID id, RadioAntennaTypes allDefaultAntennas, RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
    super(id, allDefaultAntennas, radioTechnology, frequencyBand);
  }
  
  /**
   * Builds HT elements for channel 1, with greenfield off, SGI on, 2 spatial streams and the
   * default provider.
   */
  public static InformationElementLookup createDefaultHtInformationElements() {
    Set<InformationElement> ie = SimulatedWifiRadioImpl
      .createHtInformationElements(Channel.fromNumber(1), false, true, 2, SimulatedRadioRateConfigurationProvider.DEFAULT);
    return new InformationElementLookup(ie);
  }
  
  @Override
  public Channel getChannel() {
    return bandChannel.getValue().getChannel();
  }

  @Override
  public BandChannel getBandChannel() {
    return bandChannel.getValue();
  }

  @Override
  public void setChannel(Channel channel) {
    // Unlike setWlanBand and setBandChannel, this does not run limitBandBasedFeatures.
    bandChannel.setValue(bandChannel.getValue().onChannel(channel));
  }

  @Override
  public WlanBand getWlanBand() {
    return bandChannel.getValue().getBand();
  }

  @Override
  public void setWlanBand(WlanBand band) {
    ChannelSet allowedChannels = band.channelSet();
    // Passes the new band's channel set and an empty Optional to onBand. limitBandBasedFeatures
    // then trims existing settings that the new band cannot support.
    bandChannel.setValue(bandChannel.getValue().onBand(band, Optional.empty(), allowedChannels));
    limitBandBasedFeatures(band);
  }

  @Override
  public int getSpatialStreamCount() {
    return mimoDefinition.getValue().getSpatialStreamsTx();
  }

  @Override
  public void setSpatialStreamCount(int count) {
    // Requests above the band maximum are clamped to it. For example, asking for 8 streams on a
    // band whose maximum is 4 stores 4. The same value is used for both arguments of
    // MimoDefinition, and getSpatialStreamCount reads the TX count.
    int validatedCount = Math.min(count, getWlanBand().getMaximumSpatialStreamCount());
    mimoDefinition.setValue(new MimoDefinition(validatedCount, validatedCount));
  }

  @Override
  public boolean isGreenField() {
    return  greenField.getValue();
  }

  @Override
  public void setGreenField(boolean enabled) {
    // 802.11 HT
    if(!getWlanBand().getFeatures().contains(WlanBand.Feature.GreenField) && enabled){
      // A request to enable is silently ignored when the band lacks greenfield. Disabling is
      // always accepted, and limitBandBasedFeatures relies on that.
      return;
    }
    greenField.setValue(enabled);
  }

  @Override
  public boolean isShortGuardInterval() {
    return shortGuardInterval.getValue();
  }

  @Override
  public void setShortGuardInterval(boolean enabled) {
   // 802.11 HT
   if(!getWlanBand().getFeatures().contains(WlanBand.Feature.SGI) && enabled){
     // Same rule as greenfield: enabling is ignored without SGI support, and disabling always
     // succeeds.
     return;
   }
    shortGuardInterval.setValue(enabled);
  }

  @Override
  public AbstractRadio copy() {
    return copyWithId(new ID());
  }

  @Override
  public AccessPointMeasurement createAccessPointMeasurement() {
    Set<InformationElement> ies = createInformationElements();
    return createAccessPointMeasurementWithInformationElements(ies);
  }

  private Set<InformationElement> createInformationElements() {
    Set<InformationElement> ies = new HashSet<>();
    // The supported-rates element depends on the frequency band of the current channel. It is
    // added for every band, including bands below N.
    List<InformationElement> supportedRatesIEs = Arrays.asList(rateConfigurationProvider.getSupportedRatesInformationElement(FrequencyBand.forChannel(getChannel())));
    ies.addAll(supportedRatesIEs);
    // if 802.11n or higher
    if (WlanBand.isAtLeastN(getWlanBand())) {
       // Do 11n stuff
       int spatialStreamCountFor11n = Math.min(getSpatialStreamCount(), WlanBand.N.getMaximumSpatialStreamCount());
       Set<InformationElement> htIes = SimulatedWifiRadioImpl
           .createHtInformationElements(getChannel(), isGreenField(), isShortGuardInterval(), spatialStreamCountFor11n, rateConfigurationProvider);
       // Do 11n stuff
       if(WlanBand.N.equals(getWlanBand())){
         ies.addAll(htIes);
       }else {
         // do 11ac and 11ax stuff
         Set<InformationElement> vhtIes = SimulatedWifiRadioImpl.createVhtInformationElements(isShortGuardInterval(), getMimoDefinition(), getChannel(), rateConfigurationProvider);
         // add he stuff. Do not support 80+80 yet.
         if(WlanBand.AX.equals(getWlanBand())){
           Set<InformationElement> heIes = SimulatedWifiRadioImpl.createHEInformationElements(getMimoDefinition(), getChannel(), rateConfigurationProvider);
           ies.addAll(htIes);
           // VHT elements are added only for 5 GHz channels here, so a 2.4 GHz AX radio advertises
           // HT and HE only.
           if(FrequencyBand.FIVE.equals(getChannel().getFrequencyBand())){
             ies.addAll(vhtIes);
           }
           ies.addAll(heIes);
         }else if(WlanBand.AC.equals(getWlanBand())){
           ies.addAll(htIes);
           ies.addAll(vhtIes);
         }
      }
     }
   return ies;
  }

  private AccessPointMeasurement createAccessPointMeasurementWithInformationElements(Set<InformationElement> informationElements) {
    // The BSSID comes from createBssId, with an unknown network and no security. The band set is a
    // singleton only when the band is known and null otherwise. The remaining arguments are null
    // and an empty byte array.
    return new AccessPointMeasurement(
            createBssId(),
            Optional.of(Network.UNKNOWN),
            getChannel(),
            getWlanBand().isKnown() ? Collections.singleton(getWlanBand()) : null,
            Optional.of(Security.none()),
            null,
            new byte[0],
            informationElements
    );
  }

  private static Set<InformationElement> createHtInformationElements(Channel channel,
                                                                    boolean greenField,
                                                                    boolean sgi,
                                                                    int spatialStreams,
                                                                    SimulatedRadioRateConfigurationProvider mcsConfigurationProvider) {
    Set<InformationElement> result = new HashSet<>();
    // Any channel wider than 20 MHz advertises 20 and 40. An 80 MHz channel gives _20_and_40, and
    // a 20 MHz channel gives _20_only.
    HtCapInformationElement.SupportedChannelWidthSet supportedChannelWidthSet = 
        channel.getBandwidth().getBandwidthMHz() > ChannelBandwidth.BW_20.getBandwidthMHz() ? 
            HtCapInformationElement.SupportedChannelWidthSet._20_and_40 : 
              HtCapInformationElement.SupportedChannelWidthSet._20_only;
    // One SGI flag drives both the 20 MHz and 40 MHz SGI bits. The A-MPDU length exponent is left
    // empty.
    result.add(HtCapInformationElementBuilder.htcap()
              .supportedChannelWidth(supportedChannelWidthSet)
              .greenField(greenField)
              .sgi20(sgi)
              .sgi40(sgi)
              .supportedMcsSet(mcsConfigurationProvider.getHTMcsConfiguration(
                  FrequencyBand.forChannel(channel), 
                  spatialStreams))
              .maxAMPDULenghtExponent(Optional.empty())
              .build());
    result.add(new HtOperationInformationElement(
        channel.getPrimaryNumber(), extensionChannelFrom(channel)));
    return result;
  }
  
  private static Optional<Integer> extensionChannelFrom(Channel channel) {
    // Only a channel that is exactly 40 MHz gets a secondary-20 channel number. 20, 80 and 160 MHz
    // channels get an empty Optional.
    if(channel.getBandwidth().equals(ChannelBandwidth.BW_40)) {
      return Optional.of(IEEE80211ChannelConfigurationUtil.getSecondary20ChannelNumber(
          channel.getPrimaryNumber(), channel.getCenterChannelNumber(), channel.getBandwidth()));
    }else {
      return Optional.empty();
    }
  }
  
  public static Set<InformationElement> createVhtInformationElements(boolean sgi, MimoDefinition mimo,
      Channel channel,  SimulatedRadioRateConfigurationProvider mcsConfigurationProvider) {
    Set<InformationElement> result = new HashSet<>();
    // The capability always advertises the _160 width set, whatever the channel width is. The MCS
    // set is sized by the TX stream count.
    result.add(
        new VhtCapInformationElement(
          VhtCapInformationElement.SupportedChannelWidthSet._160, sgi, sgi, 
          Optional.empty(),
          mcsConfigurationProvider.getVHTMcsConfiguration(
              FrequencyBand.forChannel(channel), 
              mimo.getSpatialStreamsTx())));
    result.add(VhtOperationInformationElement.from(channel));
    return result;
  }

  public static Set<InformationElement> createHEInformationElements(MimoDefinition mimo,
      Channel channel,  SimulatedRadioRateConfigurationProvider mcsConfigurationProvider) {
    Set<InformationElement> result = new HashSet<>();
    boolean isBandwidth160 = channel.getBandwidth().equals(ChannelBandwidth.BW_160);
    HECapInformationElementBuilder capBuilder = new HECapInformationElementBuilder();
    // The flags come from the channel width. An 80 MHz channel gives true, true, false, false, and
    // a 160 MHz channel gives true, true, true, false.
    capBuilder.setHESupportedChannelWidths(true, channel.getBandwidth().isHigherThan(ChannelBandwidth.BW_20), isBandwidth160, false);
    capBuilder.setHEMaxAMPDULenghtExponentCode(Optional.empty());
    capBuilder.setHESupportedMCSSet(
        mcsConfigurationProvider.getHEMcsConfiguration(
            FrequencyBand.forChannel(channel),
            channel.getBandwidth(),
            mimo.getSpatialStreamsTx()));
    result.add(capBuilder.build());
    result.add(new HEOperationInformationElement((short) 0, null));
    return result;
  }

  @Override
  protected MACAddress createBssId() {
    // When the flag is set and an owner exists, the BSSID is parsed from the owner's access point
    // note name. A name that fails with IllegalArgumentException falls back to a
    // SimulatedMACAddress.
    if (SimulatedMACAddress.supportPredictionPositioning) {
      try {
        if (getOwner() != null) {
          return MACAddress.parse(getOwner().getAccessPointNote().getName());
        }
      } catch (IllegalArgumentException ignore) {}
    }
    return new SimulatedMACAddress(this);
  }

  @Override
  public boolean isSourceOf(AccessPointMeasurement apm) {
    MACAddress mac = apm.getMac();
    // Only SimulatedMACAddress values can be traced to a radio. Any other MACAddress type returns
    // false.
    if (mac instanceof SimulatedMACAddress) {
      SimulatedMACAddress simulatedMac = (SimulatedMACAddress) mac;
      return simulatedMac.isFromAccessPoint(this);
    }
    return false;
  }

  @Override
  public void appendChannels(Set<Channel> resultsSet) {
    resultsSet.add(getChannel());
  }
  
  @Override
  public void setBandChannel(BandChannel bandChannel) {
    this.bandChannel.setValue(bandChannel);
    // Unlike setChannel, this trims the stream count, SGI and greenfield to the new band.
    limitBandBasedFeatures(bandChannel.getBand());
  }
  
  private void limitBandBasedFeatures(WlanBand band) {
    // This works only by turning things down: the stream count drops to the band maximum, and SGI
    // and greenfield are switched off. The setters always accept false, so these calls cannot be
    // refused.
    if(getSpatialStreamCount() > band.getMaximumSpatialStreamCount()) {
      setSpatialStreamCount(band.getMaximumSpatialStreamCount());
    }
    if(!band.getFeatures().contains(WlanBand.Feature.SGI) && isShortGuardInterval()) {
      // 802.11 HT
      setShortGuardInterval(false);
    }
    if(!band.getFeatures().contains(WlanBand.Feature.GreenField) && isGreenField()) {
      // 802.11 HT
      setGreenField(false);
    }
  }
  
  public void setSimulatedRadioMcsConfigurationProvider(SimulatedRadioRateConfigurationProvider mcsConfigurationProvider) {
    this.rateConfigurationProvider = mcsConfigurationProvider;
  }
  
  @Override
  public FrequencyBand calculateFrequencyBandForRadio() {
    BandChannel bandChannel = getBandChannel();
    // A null or UNKNOWN band channel gives UNKNOWN. Otherwise the band is derived from the current
    // channel, whereas getFrequencyBand skips this check.
    if(bandChannel != null && !bandChannel.equals(BandChannel.UNKNOWN) ){
      return FrequencyBand.forChannel(getChannel());
    }else {
      return FrequencyBand.UNKNOWN;
    }
  }
  
  @Override 
  public String toString() {
    return String.format("%s<%s, %s,%s, %s>",
        getClass().getSimpleName(),
        getRadioTechnology(),
        getBandChannel().getBand(),
        getBandChannel().getChannel().describe(),
                getAntennaDirection());
  }

  @Override
  public Stream<InformationElement> informationElements() {
    // Returns an empty stream. Generated elements reach callers only through
    // createAccessPointMeasurement.
    return Stream.empty();
  }

  /**
   * Only FrequencyBand.TWO maps to the 2.4 GHz default. Null, unknown and every other band get the
   * 5 GHz default.
   */
  public static Power getDefaultTransmitPower(FrequencyBand frequencyBand) {
    if(frequencyBand != null && frequencyBand.equals(FrequencyBand.TWO)){
      return DEFAULT_TRANSMIT_POWER_2_4_GHZ;
    }else{
      return DEFAULT_TRANSMIT_POWER_5_GHZ;
    }
  }

  @Override
  public FrequencyBand getFrequencyBand() {
    return getChannel().getFrequencyBand();
  }

  @Override
  public AbstractRadio copyWithId(ID id) {
    // The copy starts with an unknown band and a new provider set to DEFAULT.
    SimulatedWifiRadioImpl copy = SimulatedWifiRadioImpl.create(id, this.defaultAntennaTypes, FrequencyBand.UNKNOWN);
    copy.setTransmitPower(this.getTransmitPower());
    copy.setRadioEnabled(this.isRadioEnabled());
    copy.setRadioTechnology(this.getRadioTechnology());

    // The band channel must be set before the stream count, greenfield and SGI. Those setters
    // check the copy's current band, so running them first would clamp or drop values against the
    // unknown band.
    copy.setBandChannel(this.getBandChannel());

    copy.setAntenna(this.getAntennaType());
    copy.setAntennaHeight(this.getAntennaHeight());
    copy.setAntennaTilt(this.getAntennaTiltWithoutMountingOffset());
    copy.setAntennaDirection(this.getAntennaDirection());
    copy.setMounting(this.getMounting());
    copy.setSpatialStreamCount(this.getSpatialStreamCount());
    copy.setGreenField(this.isGreenField());
    copy.setShortGuardInterval(this.isShortGuardInterval());
    copy.setOwner(getOwner());
    copy.setAccessPointIndex(getAccessPointIndex());
    return copy;
  }

}
