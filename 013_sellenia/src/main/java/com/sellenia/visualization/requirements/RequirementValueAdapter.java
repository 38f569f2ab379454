/*
 * Computes WLAN requirement values such as signal strength, noise, signal-to-noise ratio, channel
 * overlap, access-point count and data rate from plain Data readings. The constructor builds one
 * quantity service from the shared object factory service. createParameter turns readings, a
 * Delegate and two id sets into a QuantityCalculatorParameter, and every value method takes that
 * parameter and passes its readings, predicates and adapter to the service.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.tracking.QuantityIdImpl;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.NoiseFloorModel;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.visualization.rf.DeviceRssiValue;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.x.Dr;
import com.sellenia.x.H;
import com.sellenia.x.I;
import com.sellenia.x.ID;
import com.sellenia.x.Il;
import com.sellenia.x.Jb;
import com.sellenia.x.T;
import com.sellenia.x.U;
import com.sellenia.x.cT;
import com.sellenia.x.r;
import com.sellenia.x.SlotQuantityValue;
import com.sellenia.x.uB;
import com.sellenia.x.uC;
import com.sellenia.x.ValueStorageType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The WLAN support object used by the quantity service is shared by every parameter this instance
 * creates. Its delegate is replaced on each createParameter call, so service calls that use an older
 * parameter read through the newest delegate. Each parameter also carries its own support object,
 * bound to its own delegate, for band and channel lookups.
 */
public class RequirementValueAdapter {

  private final U quantityService;
  private ID radioChannelService;
  private SimpleWlanQuantitySupport quantitySupport;

  public RequirementValueAdapter() {
    // The provider's channels are initialized before the provider is handed to the service factory
    // below.
    DefaultNextGenerationRadioChannelInfoProvider radioChannelInfoProvider = new DefaultNextGenerationRadioChannelInfoProvider();
    radioChannelInfoProvider.initializeRadioChannels();
    // Referring to VisualizationManagerFactory first runs its static setup, which loads
    // visualization.conf from the classpath when present and applies it to the shared object
    // factory service.
    Dr config = (Dr) VisualizationManagerFactory.getObjectFactoryService().createObject("CapacityConfigurationManager");

    H quantityServiceFactory = new r(VisualizationManagerFactory.getObjectFactoryService(), radioChannelInfoProvider, config);
    quantitySupport = new SimpleWlanQuantitySupport();
    quantityServiceFactory.a(new T(quantitySupport, null, quantitySupport));
    quantityService = quantityServiceFactory.a_11();
    radioChannelService = quantityServiceFactory.a_2();
  }

  public QuantityCalculatorParameter createParameter(List<Data> data, Delegate delegate, Set<Integer> ownIds, Set<Integer> otherIds, WlanAdapterInfo wlanAdapterInfo, NoiseCalculator noiseCalculator) {
    Collection<SlotQuantityValue<QuantityID>> collection = toQuantityCollection(data);
    // Both predicates read the caller's sets on each test, so later changes to ownIds or otherIds
    // change which readings match; an id in both sets matches both.
    Predicate<SlotQuantityValue<QuantityID>> apsQuantityManager = t -> ownIds.contains(t.get().getIdNumber());
    Predicate<SlotQuantityValue<QuantityID>> allApsQuantityManager = t -> otherIds.contains(t.get().getIdNumber());
    // Must precede the noise lookup in the return statement, which reads the channel through this
    // shared support.
    quantitySupport.setDelegate(delegate);
    // Bound only to this call's delegate, so getSignalToNoiseRatio on this parameter still reads
    // this call's channels.
    SimpleWlanQuantitySupport parameterSupport = new SimpleWlanQuantitySupport();
    parameterSupport.setDelegate(delegate);

    Il filtered = quantityService.a_3().a(collection.stream(), apsQuantityManager, wlanAdapterInfo);
    // The int from filtered.a() becomes the parameter's quantity id and also selects the channel
    // whose noise is computed; a NaN noise leaves the parameter without noise.
    return new QuantityCalculatorParameter(parameterSupport, collection, apsQuantityManager, allApsQuantityManager, wlanAdapterInfo, filtered.a(), noiseCalculator.calculateNoiseForChannel(quantitySupport.getCommon().getChannel(filtered.a())));
  }

  private static Collection<SlotQuantityValue<QuantityID>> toQuantityCollection(List<Data> data) {
    uC<QuantityID> builder = new uC<>(ValueStorageType.c);
    Map<Integer, QuantityID> map = new HashMap<>();
    for (Data item : data) {
      // The map gives each distinct id one QuantityIdImpl: readings with ids 7, 7, 3 add three
      // values under two id objects, the two 7s sharing one.
      builder.a(map.computeIfAbsent(item.id, QuantityIdImpl::new), item.value, 1.0, Double.NaN);
    }
    builder.a();
    return builder.a().collect(Collectors.toList());
  }

  public int getNumberOfAps(QuantityCalculatorParameter parameter, double power) {
    return quantityService.a_7().a(parameter.getData().stream(), power, parameter.getMyApsQuantityManager(), parameter.getWlanAdapter());
  }

  public DeviceRssiValue getSignalStrength(QuantityCalculatorParameter parameter) {
    return quantityService.a().a(parameter.getData().stream(), I.a_10, parameter.getMyApsQuantityManager(), parameter.getWlanAdapter());
  }

  public double getSecondarySignalStrength(QuantityCalculatorParameter parameter) {
    // Differs from getTertiarySignalStrength only in the int argument, 1 here and 2 there.
    return quantityService.a().a(parameter.getData().stream(), 1, I.a_10, parameter.getMyApsQuantityManager(), parameter.getWlanAdapter());
  }

  public double getTertiarySignalStrength(QuantityCalculatorParameter parameter) {
    return quantityService.a().a(parameter.getData().stream(), 2, I.a_10, parameter.getMyApsQuantityManager(), parameter.getWlanAdapter());
  }

  public double getInterference(QuantityCalculatorParameter parameter) {
    return parameter.hasNoise() ? parameter.getAvgNoise() : Double.NaN;
  }

  public double getSignalToNoiseRatio(QuantityCalculatorParameter parameter) {
    // Returns NaN if no noise is known or if the option from the channel service answers false to
    // a().
    if (parameter.hasNoise()) {
      // Reads through the parameter's own support, so the delegate from its createParameter call
      // answers.
      NextGenerationRadioBandChannel ch = parameter.getWlanQuantitySupport().getNextGenerationRadioBandChannel(parameter.getQuantityId());
      InformationElementLookup additionalProperties = parameter.getWlanQuantitySupport().getAdditionalProperties(parameter.getQuantityId());
      Jb option = radioChannelService.a_2(ch, additionalProperties, parameter.getWlanAdapter());
      if (option.a()) {
        return quantityService.a_4().a().a(getSignalStrength(parameter), parameter.getAvgNoise(), parameter.getWlanAdapter(), option.a_3().get());
      }
    }
    return Double.NaN;

  }

  public int getChannelOverlap(QuantityCalculatorParameter parameter, double power, NextGenerationRadioChannel channel) {

    // A null or UNKNOWN channel takes the branch that passes both predicates and cT.a(); any other
    // channel passes only the all-access-point predicate and is not itself forwarded.
    if (channel == null || channel == NextGenerationRadioChannel.UNKNOWN) {
      int value = (int) quantityService.a_5().a(parameter.getData().stream(), power, ChannelOverlapModeEnumType.BOTH, parameter.getAllApsQuantityManager(), parameter.getMyApsQuantityManager(), cT.a(), parameter.getWlanAdapter());
      // The double is truncated toward zero before the check, so 1.7 becomes 1 and is reported as
      // 0, while 2.3 becomes 2 and stays 2.
      return value == 1 ? 0 : value;
    } else {
      int value = (int) quantityService.a_5().a(parameter.getData().stream(), power, ChannelOverlapModeEnumType.BOTH, parameter.getAllApsQuantityManager(), parameter.getWlanAdapter());
      return value == 1 ? 0 : value;
    }
  }

  public double getDataRate(QuantityCalculatorParameter parameter) {
    // The own-access-point readings feed the data rate, computed with NoiseFloorModel.CONSTANT_90
    // and an empty Optional, so the parameter's average noise plays no part here.
    Il filtered = quantityService.a_3().a(parameter.getData().stream(), parameter.getMyApsQuantityManager(), parameter.getWlanAdapter());
    return quantityService.a_3().a(filtered, parameter.getData(), Optional.empty(), NoiseFloorModel.CONSTANT_90, parameter.getWlanAdapter()).b_2();
  }
}
