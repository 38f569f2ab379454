/*
 * Produces signal statistics from a survey measurement service in two stages. Logical signal
 * source statistics are built from all Wi-Fi scannings and signal strength measurements and passed
 * through a FilteringIterator. Physical signal source statistics are then derived from that
 * filtered logical stream, together with the IEEE 802.11 source associations and active logical
 * source ids, and filtered again.
 */
package com.sellenia.positioning.model.filter;

import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.imp.FilteringIterator;
import com.sellenia.modelservice.util.PhysicalSignalSourceStatisticsIterator;
import com.sellenia.modelservice.util.WrappedSignalStatisticsIterator;
import com.sellenia.positioning.system.factory.PositioningSystemFactory;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.x.sJ;
import com.sellenia.x.sK;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Applies the signal filtering to {@link SignalStatistics} and takes the source filtering into account.
 *
 */
public class SignalStatisticsProvider {

	private final SurveyMeasurementService surveyMeasurementService;
	private final SignalSourceService signalSourceService;
	/**
	 * The caller's source id set, stored as given.
	 */
	public final Set<UUID> sourceIds;
	
	
	public SignalStatisticsProvider(SurveyMeasurementService aSurveyMeasurementService, SignalSourceService aSignalSourceService, Set<UUID> aSourceIds) {
		surveyMeasurementService = aSurveyMeasurementService;
		signalSourceService = aSignalSourceService;
		sourceIds = aSourceIds;
	}
	
	
	public Iterator<SignalStatistics> allPhysicalSignalSourceStatistics() {
		// Goes through collectAllPhysicalSignalSourceStatistics, which pulls the filtered logical
		// statistics, so logical filtering is applied before physical aggregation.
		Iterator<SignalStatistics> iterator = collectAllPhysicalSignalSourceStatistics();
		if (iterator == null) {
			return null;
		}
		return new FilteringIterator(iterator, new sJ(this));
	}

	/**
	 * 
	 * @return statistics
	 */
	public Iterator<SignalStatistics> allLogicalSignalSourceStatistics() {
		return new FilteringIterator(collectAllLogicalSignalSourceStatistics(),  new sK(this));
	}
	
	
	/**
	 * This collects all logical signal source statistics ignoring filter data sets
	 * 
	 * @return collected signal statistics
	 */
	public Iterator<SignalStatistics> collectAllLogicalSignalSourceStatistics() {
		// Uses the collect variants of the survey service, so this stage sees every Wi-Fi scanning
		// and measurement before any filtering in this class.
		return new WrappedSignalStatisticsIterator(
				surveyMeasurementService.collectAllWifiScannings(),
				surveyMeasurementService.collectAllWifiSignalStrengthMeasurements(),
				PositioningSystemFactory.createSignalStatisticsBuilder()
				);		
	}

	/**
	 * This collects all physical signal source statistics from the filtered logical signal source statistics
	 * 
	 * @return collected signal statistics
	 */
	public Iterator<SignalStatistics> collectAllPhysicalSignalSourceStatistics() {
		// Only IEEE 802.11 associations and active ids are passed, so other radio technologies
		// contribute no physical statistics here.
		return new PhysicalSignalSourceStatisticsIterator(
				allLogicalSignalSourceStatistics(),
				signalSourceService.allSignalSourceAssociations(RadioTechnology.IEEE802_11),
				signalSourceService.getActiveLogicalSignalSourceIdSet(RadioTechnology.IEEE802_11)
				);		
	}

	
	
	
	
}
