/*
 * Acts as a spectrum analyzer device manager that has no devices. It reports an empty device list
 * and keeps no listeners of either kind. It hands out blank configurations and refuses to apply
 * any. Unlike the other methods, applying configuration fails loudly, so a caller learns that its
 * settings took no effect.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;

import java.util.Collections;
import java.util.Map;

public class NullSpectrumAnalyzerManager implements
      GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> {

   @Override
   public void addConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<SpectrumAnalyzer> listener) {
      // A new listener is told at once that the initial device list is empty; it is not kept, so
      // no later connect events reach it.
      listener.initialMeasurementDevices(Collections.emptyList());
   }

   @Override
   public void removeConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<SpectrumAnalyzer> listener) {
   }

   @Override
   public void addMeasurementDeviceListener(GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener) {
   }

   @Override
   public void removeMeasurementDeviceListener(GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener) {
   }

   @Override
   public void applyConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> config) throws Exception {
      // Always throws the checked Exception, whatever the map holds, including an empty map.
      throw new Exception("Cannot set configuration for null spectrum analyzer manager");
   }

   @Override
   public SpectrumAnalyzerConfiguration getConfiguration(SpectrumAnalyzer device) {
      // A fresh configuration with every field unset is built on each call, so callers can change
      // it without affecting one another.
      return new SpectrumAnalyzerConfiguration();
   }

}
