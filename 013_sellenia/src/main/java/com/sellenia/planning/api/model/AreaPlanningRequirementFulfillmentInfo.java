/*
 * Holds one result for a planning area and band: the number of radios selected, how many coverage
 * and capacity each call for, an estimate of how many radios the frequency space allows, and
 * whether the requirement was met. The static toHTMLMessage turns a map of such results into an
 * HTML report. splitToFrequencyBands groups the entries by band and drives three callbacks in
 * order: one opens a table with its header row, one adds a row per entry, and one closes the
 * table. All three append to one StringBuilder owned by toHTMLMessage.
 */
package com.sellenia.planning.api.model;

import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.util.text.TextUtil;
import com.sellenia.wifi.FrequencyBand;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class AreaPlanningRequirementFulfillmentInfo {

	private final boolean bRequirementFulfilled;
	
	private final double coverageBasedRequirement;
	private final double capacityBasedRequirement;
	
	/**
	 * Held as a double, so it can be NaN or infinite; the report prints such values as "?" through
	 * fd.
	 */
	private final double selectedNumberOfRadios;
	/*
	 * Estimate of how many radios the available frequency space allows
	 */
	private final double frequencyReuseEstimate;

	/**
	 * The selected radio count comes first here, ahead of the flag, which differs from the field
	 * order above.
	 */
	public AreaPlanningRequirementFulfillmentInfo(double selectedNumberOfRadios, boolean bRequirementFulfilled, double coverageBasedRequirement, double capacityBasedRequirement, double frequencyReuseEstimate) {
		this.selectedNumberOfRadios = selectedNumberOfRadios;
		this.bRequirementFulfilled = bRequirementFulfilled;
		this.coverageBasedRequirement = coverageBasedRequirement;
		this.capacityBasedRequirement = capacityBasedRequirement;
		this.frequencyReuseEstimate = frequencyReuseEstimate;
	}
	
	

	/**
	 * @return the bRequirementFulfilled
	 */
	public boolean isRequirementFulfilled() {
		return bRequirementFulfilled;
	}


	/**
	 * @return the selectedNumberOfRadios
	 */
	public double getSelectedNumberOfRadios() {
		return selectedNumberOfRadios;
	}
	
	
	/**
	 * @return the coverageBasedRequirement
	 */
	public double getNumberOfRadiosRequestedForCoverage() {
		return coverageBasedRequirement;
	}

	/**
	 * @return the capacityBasedRequirement
	 */
	public double getNumberOfRadiosRequestedForCapacity() {
		return capacityBasedRequirement;
	}

	/**
	 * @return the frequencyReuseEstimate
	 */
	public double getFrequencySpaceAvailableForXRadios() {
		return frequencyReuseEstimate;
	}


	/**
	 * Each key pairs a planning area id with its band. With an empty map the output holds only the
	 * heading, the footnote and the HTML tags, because no band group starts.
	 */
	public static String toHTMLMessage(Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> failedRequirementsInAreas) {
		StringBuilder builder = new StringBuilder();
		
		builder.append("<HTML>");
		builder.append("Autoplanner capacity requirements were not fulfilled in the following areas:");
	
		
		
		builder.append("<br/>");
		// The start callback opens a table and writes its header row. The row callback writes one
		// row per entry, and the end callback closes the table.
		splitToFrequencyBands(failedRequirementsInAreas, new Consumer<FrequencyBand>() {

			@Override
			public void accept(FrequencyBand t) {
				builder.append("<br/>");
				builder.append("<TABLE>");
				builder.append("<TR>");
				builder.append("<TH>FrequencyBand</TH>");
				builder.append("<TH>PlanningAreaId</TH>");
				builder.append("<TH>Selected radio count</TH>");
				builder.append("<TH>Coverage radio count</TH>");
				builder.append("<TH>Capacity radio count</TH>");
				builder.append("<TH>Space for X radios</TH>");
				builder.append("</TR>");
			}
			
		}, new BiConsumer<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo>() {

			@Override
			public void accept(DiverseObjectPair<Long, FrequencyBand> t, AreaPlanningRequirementFulfillmentInfo areaInfo) {
				Long planningAreaId = t.getFirst();
				FrequencyBand frequencyBand = t.getSecond();
				
				double localSelectedNumberOfRadios = areaInfo.getSelectedNumberOfRadios();
				double localNumberOfRadiosRequestedForCoverage = areaInfo.getNumberOfRadiosRequestedForCoverage();
				double localNumberOfRadiosRequestedForCapacity = areaInfo.getNumberOfRadiosRequestedForCapacity();
				double localFrequencySpaceAvailableForXRadios = areaInfo.getFrequencySpaceAvailableForXRadios();
				DecimalFormat f = TextUtil.getDecimalFormat(1);
				
				
				builder.append("<TR>");

				builder.append("<TD>" + frequencyBand.describe() + "</TD>");
				// The "(*)" marker points to the footnote appended after all tables.
				builder.append("<TD>" + planningAreaId.longValue() + " (*)</TD>");				
				// A NaN or infinite count shows as "?" instead of a number.
				builder.append("<TD>" + fd(f, localSelectedNumberOfRadios, "?") + "</TD>");
				builder.append("<TD>" + fd(f, localNumberOfRadiosRequestedForCoverage, "?") + "</TD>");
				builder.append("<TD>" + fd(f, localNumberOfRadiosRequestedForCapacity, "?") + "</TD>");
				builder.append("<TD>" + fd(f, localFrequencySpaceAvailableForXRadios, "?") + "</TD>");
				
				builder.append("</TR>");
				
			}
			
		},
		new Consumer<FrequencyBand>() {

			@Override
			public void accept(FrequencyBand t) {
				builder.append("</TABLE>");				
				builder.append("<br/>");
			}
			
		});
		
		
		builder.append("* Instead of showing Planning area id, we should show the planning area name. The name could also be a link that would change the map and highlight the planning area");
		builder.append("<br/>");
		
		builder.append("</HTML>");
		
		return builder.toString();
	}
	
	/**
	 * Formats a finite value with the given format and returns defaultStr for NaN, positive
	 * infinity or negative infinity.
	 */
	private static String fd(DecimalFormat format, double value, String defaultStr) {
		if (Double.isFinite(value)) {
			return format.format(value);
		}
		return defaultStr;
	}
	
	
	/**
	 * Splits the work into steps by supplying frequency band details downstream. 
	 * 
	 * If input is mixed frequencies, the result will be grouped by band, 2.4 GHz first, then 5 GHz. 
	 */
	private static boolean splitToFrequencyBands(Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> input, Consumer<FrequencyBand> startFrequencyBand, BiConsumer<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> consumer,
			Consumer<FrequencyBand> endFrequencyBand) {		
		
		// HashMaps keep no order, so rows within a band are not sorted by area id.
		Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> map2_4GHz = new HashMap<>();
		Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> map5GHz = new HashMap<>();
		input.forEach((key, value) -> {
			// An entry whose band is neither TWO nor FIVE goes into neither map, so it never
			// reaches the report.
			if (FrequencyBand.TWO.equals(key.getSecond())) {
				map2_4GHz.put(key, value);
			}
			else if (FrequencyBand.FIVE.equals(key.getSecond())) {
				map5GHz.put(key, value);
			}
		});
		
	
		// A band with no entries gets no table at all. TWO is always handled before FIVE, so mixed
		// input lists the TWO table first.
		if (!map2_4GHz.isEmpty()) {			
			startFrequencyBand.accept(FrequencyBand.TWO);
			map2_4GHz.forEach(consumer);
			endFrequencyBand.accept(FrequencyBand.TWO);

		}

		if (!map5GHz.isEmpty()) {
			startFrequencyBand.accept(FrequencyBand.FIVE);
			map5GHz.forEach(consumer);
			endFrequencyBand.accept(FrequencyBand.FIVE);

		}

		
		// The result is always true, and toHTMLMessage ignores it.
		return true;
		
		
	}
	
}
