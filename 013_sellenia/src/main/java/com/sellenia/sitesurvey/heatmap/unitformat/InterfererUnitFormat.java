/*
 * Builds the HTML tooltip for an interferer heatmap point. For a non-zero level, it shows a
 * heading, the inherited level description and a table listing the type and channel set of each
 * interferer recorded at that point. Every plain describe method, the bound methods and getSuffix
 * return empty strings. The heatmap type name override is also an empty string, so the detailed
 * tooltip is the only place this format produces text. The no-argument constructor pairs the empty
 * result model with the null map.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.InterfererDetailedVisualizationValue;

import java.util.Optional;
import java.util.UUID;

public class InterfererUnitFormat extends AbstractUnitFormat {

	private static final String deviceType = Messages.getString("InterfererUnitFormat.DeviceType");
	private static final String channels = Messages.getString("InterfererUnitFormat.Channels");
	

	private final DetailedVisualizationResultInfoModel detailedInfoModel;
	private Map activeMap;


	public InterfererUnitFormat(LevelAreaList list) {
		this.detailedInfoModel = list.getDetailedInfoModel();

		this.activeMap = list.getMap();
	}

	public InterfererUnitFormat() {
		this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
		this.activeMap = NullMap.INSTANCE;
	}

	@Override
	public String describeDetailedByArea(Level areaLevel, Point<Double> xyPointWithPrecision, UUID mapId) {

		// A low bound within 0.001 of zero is treated as zero. Such a level gets only the
		// inherited level description, and the detailed model is never queried.
		if(Math.abs(areaLevel.lowBound()) < 1e-3) {
			return 	super.describeForTooltipWithFormat(areaLevel);
		}
		
		// The detailed value is looked up by the active map's UUID and the point's coordinates.
		DetailedVisualizationValue detailedVisualizationValue = detailedInfoModel.getDetailedValueFor(this.activeMap.getId().toUuid(),
				xyPointWithPrecision.getX(), xyPointWithPrecision.getY());

		// A point with no interferer detail yields an empty tooltip, not even the level
		// description.
		if (detailedVisualizationValue == null || !(detailedVisualizationValue instanceof InterfererDetailedVisualizationValue)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(super.formatValueLineForTooltip(Messages.getString("InterfererHeatmapType.Name")));
		sb.append(super.describeForTooltipWithFormat(areaLevel));

		InterfererDetailedVisualizationValue interfererDetailedVisualizationValue = (InterfererDetailedVisualizationValue)detailedVisualizationValue;
		// When no interferers are recorded, the tooltip keeps the heading and the level
		// description but has no table.
		if (!interfererDetailedVisualizationValue.hasInterferers()) {
			return sb.toString();
		} 
		
		// The header row is written once. After it comes one row per interferer, in the order
		// forEachInterferer visits them, with the channel set shown through its toString text.
		final HTMLTableBuilder t = new HTMLTableBuilder();
		t.startRow();
		t.header(deviceType);
		t.header(channels);
		t.endRow();

		interfererDetailedVisualizationValue.forEachInterferer((interferer) -> {

			t.startRow();
			t.cell(interferer.getType());
			t.cell(interferer.getChannelSet().toString());
			t.endRow();

		});
		
		sb.append(t.build());
		return sb.toString();
	}

	/**
	 * Returning empty text here keeps level and value labels blank for this heatmap type.
	 */
	@Override
	public String describe(Level level) {
		return "";
	}

	@Override
	public String describeVerbosely(Level level) {
		return "";
	}

	@Override
	public String describe(double value) {
		return "";
	}

	@Override
	public String describeUpperBound(Level level) {
		return "";
	}

	@Override
	public String describeLowerBound(Level level) {
		return "";
	}

	@Override
	public String getSuffix() {
		return "";
	}
	
    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip(){
        // This returns a present but empty string, which differs from Optional.empty(), so the
        // type name is replaced with blank text rather than left as it is.
        return Optional.of("");
    }
}
