/*
 * Builds the tooltip text for one area of a throughput heatmap. The format looks up the detailed
 * value stored for the active map at the area's point, and when that value is a throughput value
 * it appends an HTML table after the level's formatted description. Measured values become a table
 * of throughputs grouped by session settings. Simulated values become a table of associations,
 * each resolved to its radio through the id provider. The no-argument constructor pairs an empty
 * info model with the null map and no radio provider.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.ping.SimulatedAssociation;
import com.sellenia.modelservice.throughput.ThroughputSessionSettings;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.SimulatedThroughputTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ThroughputsBySettingsTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.ThroughputDetailedVisualizationValue;
import com.sellenia.visualization.detailed.ThroughputWithAssociation;

import java.util.Set;
import java.util.UUID;

public class ThroughputUnitFormat extends DefaultUnitFormat {
	
	/**
	 * Taken from the level area list given at construction and fixed for the life of the format,
	 * so every lookup reads the same model and map.
	 */
	private final DetailedVisualizationResultInfoModel detailedInfoModel;
	private final Map activeMap;
	private final UUIDProvider<Radio> radioIdManager;

	public ThroughputUnitFormat(String typeString) {
		super(typeString);
		this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
		this.activeMap = NullMap.INSTANCE;
		this.radioIdManager = null;
	}

	public ThroughputUnitFormat(String typeString, LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
		super(typeString);
		this.radioIdManager = radioIdManager;
		this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
		this.activeMap = levelAreaList.getMap();
	}

	@Override
	public String describeDetailedByArea(Level level, Point<Double> areaPoint, UUID areaId) {
		// The value is found by the active map's UUID and the point's x and y; the area id plays
		// no part in the lookup.
		DetailedVisualizationValue detailedValue = detailedInfoModel.getDetailedValueFor(
				activeMap.getId().toUuid(),
				areaPoint.getX(),
				areaPoint.getY());
		// No value, or a value of another type, gives the plain level description without any
		// table.
		if (detailedValue == null || !(detailedValue instanceof ThroughputDetailedVisualizationValue)) {
			return super.describe(level);
		}
		
		StringBuilder ret = new StringBuilder();
		ret.append(super.describeForTooltipWithFormat(level));
		
		ThroughputDetailedVisualizationValue thr = (ThroughputDetailedVisualizationValue)detailedValue;
		// Without a value, only the formatted level text is returned, with no line break after it.
		if(thr.hasValue()) {
			ret.append("<br/>");
			if (thr.isMeasured()) {
				ThroughputsBySettingsTableBuilder t = new ThroughputsBySettingsTableBuilder();

				// A settings key can hold several throughput entries, and each one is passed to
				// the builder, so rows follow the map's key iteration order.
				Set<ThroughputSessionSettings> settingsSet = thr.getMeasuredThroughputsBySettings().keySet();
				for (ThroughputSessionSettings settings : settingsSet) {
					for (ThroughputWithAssociation info : thr.getMeasuredThroughputsBySettings().get(settings)) {
						t.throughput(settings, info);
					}
				}
				ret.append(t.build());
			} else {
				SimulatedThroughputTableBuilder t = new SimulatedThroughputTableBuilder(true);

				for (SimulatedAssociation simuAsso : thr.getSimulatedAssociations()) {
					UUID radioId = simuAsso.getAssociatedRadioPssid();
					// Associations without a radio id are skipped, so they add no row; the others
					// are resolved, cast to WifiRadio and listed with the maximum throughput
					// computed for that association.
					if (radioId != null) {
						WifiRadio radio = (WifiRadio)radioIdManager.getObject(radioId);
						t.association(radio, simuAsso, thr.getMaxThroughputFor(simuAsso));
					}
				}
				ret.append(t.build());
			}
		}
		
		return ret.toString();
	}

}
