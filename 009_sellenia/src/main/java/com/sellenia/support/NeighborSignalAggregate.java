/*
 * Collects the signal strengths that one neighbouring access point receives, one entry per band,
 * and turns them into a single labelled sample. Callers add entries with addSignal and then call
 * toSummary. toSummary sorts the entries by band frequency order, joins them into a label, places
 * the label between the given position and the anchor, and attaches the MaximumCalculator result
 * over all strengths.
 */
package com.sellenia.support;

import com.sellenia.geometry2d.util.AveragePoint2D;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class NeighborSignalAggregate {

	/**
	 * Position of the neighbouring access point; ApCoverageController reads it to draw the
	 * connection line.
	 */
	final Position anchor;
	/**
	 * Keeps insertion order and allows duplicate bands until toSummary sorts it in place.
	 */
	private final List<Map.Entry<FrequencyBand,Double>> bandSignals;

	public NeighborSignalAggregate(Position anchor) {
		bandSignals = new ArrayList<>();
		this.anchor = anchor;
	}

	public void addSignal(FrequencyBand band, Double signalStrength) {
		bandSignals.add(new AbstractMap.SimpleEntry<>(band,signalStrength));
	}
	
	public SignalSample toSummary(Position position) {
		
		AveragePoint2D labelPoint = new AveragePoint2D();
		labelPoint.update(position.getPoint().getX(), position.getPoint().getY(), 1.0);
		// The anchor gets weight 3 against 1 for the given position, which pulls the label point
		// toward the neighbour.
		labelPoint.update(anchor.getPoint().getX(), anchor.getPoint().getY(), 3.0);
		
		Collections.sort(bandSignals, (o1, o2) -> FrequencyBand.getFrequencyOrderComparator().compare(o1.getKey(), o2.getKey()));
		
		MaximumCalculator maxSignal = new MaximumCalculator();
		
		StringBuilder label = new StringBuilder();
		// With no entries the label is empty and maxSignal receives no updates.
		for(int i = 0; i < bandSignals.size(); i++) {
			Map.Entry<FrequencyBand,Double> entry = bandSignals.get(i);
			FrequencyBand band = entry.getKey();
			Double signalStrength = entry.getValue();
			maxSignal.update(signalStrength);
			label.append(band.describe());
			label.append(":");
			// intValue truncates toward zero, so -67.8 prints as -67; a null strength fails here.
			label.append(signalStrength.intValue());
			label.append("dBm");
			if(i < bandSignals.size() - 1) {
				label.append("/");
			}
		}
		
		return new SignalSample(label.toString(),labelPoint.getPoint2D(),maxSignal.getValue());
	}
}
