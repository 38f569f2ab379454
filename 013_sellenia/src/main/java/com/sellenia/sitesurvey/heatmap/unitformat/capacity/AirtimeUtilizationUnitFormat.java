/*
 * A 0–100 percent heatmap unit format for airtime utilization whose tooltip for a point is
 * assembled from two producers. It looks up the detailed value for this map's id and the point's
 * coordinates. If that is an airtime value with data, it concatenates the general airtime tooltip
 * and the per-band statistics tooltip. Otherwise it returns an empty string. The heatmap type name
 * and unit suffix are both replaced by empty text.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredViewTooltipHandler;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationViewMode;

import java.util.Optional;
import java.util.UUID;

import org.apache.log4j.Logger;

public class AirtimeUtilizationUnitFormat extends ZeroToHundredPercentUnitFormat {

	private static final Logger LOGGER = Logger.getLogger(AirtimeUtilizationUnitFormat.class);

	private final Map map;
	private final DetailedVisualizationResultInfoModel detailedInfoModel;
	private final AirtimeUtilizationTooltipProducer airtimeUtilizationTooltipProducer;
	private final UUIDProvider<Radio> radioIdManager;
	private final AirtimeFrequencyBandViewTooltipProducer airtimeStatisticsTooltipProducer;
	private final AirtimeUtilizationViewMode airtimeUtilizationViewMode;

	public AirtimeUtilizationUnitFormat(
			Map map,
			DetailedVisualizationResultInfoModel detailedInfoModel,
			AccessPointRepository accessPointRepository,
			UUIDProvider<Radio> radioIdManager,
			AirtimeUtilizationViewMode airtimeUtilizationViewMode) {
		this.map = map;
		this.detailedInfoModel = detailedInfoModel;
		this.radioIdManager = radioIdManager;
		this.airtimeUtilizationViewMode = airtimeUtilizationViewMode;
		// Both producers are created once here. The band producer shares this instance's radio id
		// provider and view mode.
		airtimeUtilizationTooltipProducer = new AirtimeUtilizationTooltipProducer(
				accessPointRepository);
		this.airtimeStatisticsTooltipProducer = new AirtimeFrequencyBandViewTooltipProducer(
				radioIdManager, airtimeUtilizationViewMode);
	}

	@Override
	public String describeDetailedByArea(Level level, Point<Double> location,
			UUID areaInstanceId) {
		try {
			// The lookup uses the map's UUID and the raw x/y of the location. The level and
			// areaInstanceId do not affect the value chosen.
			DetailedVisualizationValue detailedValue = detailedInfoModel.getDetailedValueFor(
					this.map.getId().toUuid(),
					location.getX(),
					location.getY());

			StringBuilder tooltip = new StringBuilder();
			if (!(detailedValue instanceof AirtimeUtilizationDetailedVisualizationValue)
					|| !((AirtimeUtilizationDetailedVisualizationValue) detailedValue).hasValue()) {
				tooltip.append(super.describeForTooltipWithFormat(level));
				return "";
			}
			else {
				tooltip.append(airtimeUtilizationTooltipProducer.create(detailedValue));
				// The debug flag is read on every call, so switching debug mode takes effect on
				// the next tooltip.
				boolean tooltipDebugMode = JfxLayeredViewTooltipHandler.isTooltipDebugMode();
				// hasValue() was checked above, so create takes its HTML path here rather than
				// returning null.
				tooltip.append(airtimeStatisticsTooltipProducer.create(detailedValue,
						tooltipDebugMode));
				return tooltip.toString();
			}
		}
		catch (Throwable throwable) {
			throw throwable;
		}
	}

	@Override
	public Optional<String> overrideHeatmapTypeNameToTooltip() {
		// Returns a present but empty name, which is distinct from Optional.empty().
		return Optional.of("");
	}

	@Override
	public String getSuffix() {
		// No unit text follows the value.
		return "";
	}

}
