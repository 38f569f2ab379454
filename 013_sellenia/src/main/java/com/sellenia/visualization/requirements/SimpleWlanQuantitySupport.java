/*
 * Serves WLAN and quantity lookups by forwarding band, additional-property and radio band channel
 * requests to a replaceable Delegate, while most other methods throw
 * UnsupportedOperationException. Quantity ids map to new QuantityIdImpl objects, and getCommon
 * wraps this instance. The delegate must be set before a forwarding method is called, or the call
 * fails with a NullPointerException.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.math.radio.newtools.NextGenerationRadioChannelInfoProvider;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.WlanMeasurementBuilder;
import com.sellenia.positioning.quantity.service.WlanQuantitySupport;
import com.sellenia.tracking.QuantityIdImpl;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.x.SimpleWlanCommonRadioQuantitySupport;
import com.sellenia.x.CommonRadioQuantitySupport;
import com.sellenia.x.QuantityInfo;
import com.sellenia.x.QuantityLookup;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

public class SimpleWlanQuantitySupport implements WlanQuantitySupport, QuantityLookup {

  /**
   * Public and mutable, so it can be swapped at any time; RequirementValueAdapter replaces it on
   * its shared instance for each new parameter.
   */
  public Delegate delegate;

  public void setDelegate(Delegate delegate) {
    this.delegate = delegate;
  }

  public void feedBuilder(int i, double v, WlanMeasurementBuilder wlanMeasurementBuilder) {
    // Like most members here, it refuses the call rather than returning a default.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getQuantityMac(int i) {
    throw new UnsupportedOperationException();
  }

  public String getQuantityNetwork(int i) {
    throw new UnsupportedOperationException();
  }

  @Override
  public WlanBand getQuantityWlanBand(int i) {
    // The int argument is handed to the delegate unchanged as its quantity id.
    return delegate.getWlanBand(i);
  }

  public int getWlanChannelGroupID(int i) {
    throw new UnsupportedOperationException();
  }

  public void initializeSignalSources(SignalSourceService signalSourceService, Set<Long> set) {
    throw new UnsupportedOperationException();
  }

  @Override
  public InformationElementLookup getAdditionalProperties(int quantityId) {
    return delegate.getAdditionalProperties(quantityId);
  }

  public int getTotalWlanQuantityCountForDebugging() {
    throw new UnsupportedOperationException();
  }

  @Override
  public NextGenerationRadioBandChannel getNextGenerationRadioBandChannel(int quantityId) {
    // Forwards to Delegate.getNextGenerationRadioChannel, whose name differs but whose return type
    // is the same.
    return delegate.getNextGenerationRadioChannel(quantityId);
  }

  public NextGenerationRadioChannelInfoProvider getRadioChannelInfoProvider() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<QuantityID> getActiveWlanQuantityIds() {
    throw new UnsupportedOperationException();
  }

  public int getTotalQuantityCount() {
    throw new UnsupportedOperationException();
  }

  @Override
  public QuantityID getQuantityID(int i) {
    // Builds a new id object on every call, so two calls with 5 return two separate instances.
    return new QuantityIdImpl(i);
  }

  @Override
  public QuantityInfo getQuantityInfo(int i) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasSimulatedRadios() {
    throw new UnsupportedOperationException();
  }

  @Override
  public CommonRadioQuantitySupport getCommon() {
    // A new wrapper around this instance on every call; RequirementValueAdapter uses it to read a
    // channel for a quantity id.
    return new SimpleWlanCommonRadioQuantitySupport(this);
  }

  @Override
  public Stream<QuantityID> getActiveWlanQuantityIDsForAPId(UUID uuid) {
    throw new UnsupportedOperationException();
  }

  public boolean hasMeasuredRadios() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Stream<UUID> getActiveWlanRadioPssidsForAPId(UUID uuid) {
    throw new UnsupportedOperationException();
  }
  
}
