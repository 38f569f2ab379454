/*
 * Builds the tooltip text for one area of the AP capacity overhead heatmap. describeDetailedByArea
 * looks up the detailed value at the area's point on the active map. For a capacity overhead value
 * it writes the level text in bold. Then, for each known frequency band that has radios, it writes
 * the band's channel utilization or a no-association line, followed by a table of radios in RSSI
 * order with their utilization and neighbor APs. checkBands runs first and cuts each table's row
 * limit from ten to five when every known band has radios. formatNeighborInfo resolves neighbor
 * radio ids to names through the same radio id provider.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioInfoTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.Counter;
import com.sellenia.util.ValueConsumer;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.APCapacityOverheadDetailedVisualizationAttributeTypeMap;
import com.sellenia.visualization.detailed.APCapacityOverheadDetailedVisualizationValue;
import com.sellenia.visualization.detailed.APCapacityOverheadDetailedVisualizationValue.NeighborRadioSignalInfo;
import com.sellenia.visualization.detailed.DetailedVisualizationAttributeType;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.RadioWithAttributeProvider;
import com.sellenia.visualization.detailed.UnmodifiableDetailedVisualizationAttributeTypeMap;
import com.sellenia.wifi.FrequencyBand;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class APCapacityOverheadUnitFormat extends ZeroToHundredPercentUnitFormat {
	/**
	 * These keys set the column order and also act as header lookups: the utilization column is
	 * shown as "Utilization %", while the neighbor column uses its key as its header.
	 */
	private static final String COLKEY_NEIGHBOR_APS = "Neighbor APs";
	private static final String COLKEY_UTILIZATION = "Channel utilization";
	private static final String EOL = "<br/>";
	private final DetailedVisualizationResultInfoModel detailedInfoModel;
	private Map activeMap;
	/**
	 * Package-private and read by formatNeighborInfo for every neighbor, so a format built without
	 * a level area list has no provider to resolve names with.
	 */
	UUIDProvider<Radio> radioIdManager;
	
	public APCapacityOverheadUnitFormat() {
		this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
		this.radioIdManager = null;
		this.activeMap = NullMap.INSTANCE;
	}

	public APCapacityOverheadUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
		this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
		this.radioIdManager = radioIdManager;
		this.activeMap = levelAreaList.getMap();
	}

	@Override
	public String describeDetailedByArea(Level level, Point<Double> areaPoint, UUID areaId) {
		DetailedVisualizationValue detailedValue = detailedInfoModel.getDetailedValueFor(
				activeMap.getId().toUuid(),
				areaPoint.getX(),
				areaPoint.getY());
		if (detailedValue == null || !(detailedValue instanceof APCapacityOverheadDetailedVisualizationValue)) {
			// Unlike the detailed path, this fallback has no bold tags and no trailing break.
			return super.describeForTooltipWithFormat(level);
		}
		StringBuilder info = new StringBuilder();
		info.append("<b>");
		info.append(super.describeForTooltipWithFormat(level));
		info.append("</b>");
		
		info.append(EOL);

		APCapacityOverheadDetailedVisualizationValue radioInfoValue = (APCapacityOverheadDetailedVisualizationValue)detailedValue;
		// A value without data yields only the bold level text and one break.
		if (!radioInfoValue.hasValue()) {
			return info.toString();
		}
		
		// Fewer rows per band table when every known band has radios
		boolean compact = checkBands(radioInfoValue);
		
		// Bands are visited in their known order; describeDetailedFrequencyBand returns early for
		// bands without radios, so only populated bands get a section.
		Iterator<FrequencyBand> it = FrequencyBand.knownValuesInOrder().iterator();
		while (it.hasNext()) {
			FrequencyBand band = it.next();
			describeDetailedFrequencyBand(info, band, radioInfoValue, compact);
		}
		
		return info.toString();
	}

	/**
	 * Returns false at the first known band with no radios and true only if every band has at
	 * least one; an empty band set also gives true.
	 */
	private boolean checkBands(APCapacityOverheadDetailedVisualizationValue radioInfoValue) {
		Iterator<FrequencyBand> it = FrequencyBand.KNOWN_VALUES.iterator();
		while (it.hasNext()) {
			FrequencyBand band = it.next();
			if (!radioInfoValue.hasRadiosInBand(band)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Zero decimals, so both band and per-radio utilization are shown as whole percentages.
	 */
	private static final int CHANNEL_UTILIZATION_NUMBER_OF_DECIMALS = 0;

	protected void describeDetailedFrequencyBand(
			StringBuilder info,
			FrequencyBand band,
			APCapacityOverheadDetailedVisualizationValue radioInfoValue,
			boolean compact) {
		if (!radioInfoValue.hasRadiosInBand(band)) {
			return;
		}
		
		// A NaN band usage is read as no association in the band; either branch writes one break
		// before its line and two after it, so the table starts on a fresh line.
		if (!Double.isNaN(radioInfoValue.getMediumUsagePercentageInBand(band))) {
			info.append(EOL);
			info.append("Associated");
			info.append(" ");
			info.append("channel utilization in ");
			info.append(band.describe());
			info.append(" band: ");
			info.append(TextUtil.getDecimalFormat(CHANNEL_UTILIZATION_NUMBER_OF_DECIMALS)
					.format(radioInfoValue.getMediumUsagePercentageInBand(band)));
			info.append("%");
			info.append(EOL);
			info.append(EOL);
		} else {
			info.append(EOL);
			info.append("No");
			info.append(" ");
			info.append("association in ");
			info.append(band.describe());
			info.append(" band");
			info.append(EOL);
			info.append(EOL);
		}
		
		// The row limit is 5 in compact mode and 10 otherwise.
		final RadioInfoTableBuilder t =
			new RadioInfoTableBuilder(
					true,
					compact ? 5 : 10,
					Arrays.asList(new String[] { COLKEY_UTILIZATION, COLKEY_NEIGHBOR_APS }),
					ImmutableMap.<String, String>of(
							COLKEY_UTILIZATION, "Utilization %",
							COLKEY_NEIGHBOR_APS, COLKEY_NEIGHBOR_APS
					));
		// The anonymous consumer cannot assign a local, so a Counter holds the count. It rises for
		// every radio visited, even past the limit, so only the first limit radios in RSSI order
		// become rows.
		final Counter counter = new Counter();
		radioInfoValue.forEachRadioSortedByRssi(band, new ValueConsumer<RadioWithAttributeProvider>() {
			@Override
			public void forEach(RadioWithAttributeProvider r) {
				if (counter.get() < t.getRowLimit()) {
					t.tableRadio(r.getRadioInfo().radioPssid, r.getRadioInfo());
					t.column(
							COLKEY_UTILIZATION,
							Double.isNaN(r.getAttributeValue(DetailedVisualizationAttributeType.CHANNEL_UTILIZATION).doubleValue())
								?
							"-"
								:
							TextUtil.getDecimalFormat(CHANNEL_UTILIZATION_NUMBER_OF_DECIMALS)
								.format(r.getAttributeValue(DetailedVisualizationAttributeType.CHANNEL_UTILIZATION))
					);
					// The neighbor attribute type is resolved through the capacity overhead
					// attribute type map class, and its value is the list formatted below.
					t.column(COLKEY_NEIGHBOR_APS,
							formatNeighborInfo(r.getAttributeValue(
									UnmodifiableDetailedVisualizationAttributeTypeMap.getAttributeType(
											APCapacityOverheadDetailedVisualizationAttributeTypeMap.class,
											APCapacityOverheadDetailedVisualizationAttributeTypeMap.NEIGHBOR_INFO
									))));
				}
				counter.increase();
			}
		});
		info.append(t.build());
	}

	/**
	 * Writes each neighbor as "name:rssi" plus a break, with rssi rounded to a whole dBm by
	 * Math.round, e.g. -67.5 becomes -67. Neighbors whose id resolves to no radio are left out,
	 * and an empty list gives an empty string.
	 */
	String formatNeighborInfo(List<NeighborRadioSignalInfo> neighbors) {
		StringBuilder neighborInfo = new StringBuilder();
		for (NeighborRadioSignalInfo neighborPssid : neighbors) {
			Radio r = radioIdManager.getObject(neighborPssid.neighborPssid);
			double rssi = neighborPssid.raw_rssi_dBm;
			if (r != null) {
				neighborInfo.append(RadioTableBuilder.getRadioName(r));
				neighborInfo.append(":");
				neighborInfo.append(Math.round(rssi));
				neighborInfo.append("<br/>");
			}
		}
		return neighborInfo.toString();
	}

}
