/*
 * Formats the airtime utilization heatmap as a zero-to-hundred percent unit format with no suffix
 * and an empty heatmap type name. Its area tooltip is assembled from the detailed visualization
 * value at the hovered point. Two regular tooltip producers are built once from the injected
 * repository, radio id manager and view mode, and their output is concatenated. Holding the
 * tooltip special key swaps them for three debug producers, which run only in tooltip debug mode.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.jfx.LayeredMapTooltipHandler;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationViewMode;

import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirtimeUtilizationUnitFormat extends ZeroToHundredPercentUnitFormat {

    private final static Logger LOGGER = LoggerFactory.getLogger(AirtimeUtilizationUnitFormat.class);

    private final Map map;
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final AirtimeUtilizationTooltipProducer airtimeUtilizationTooltipProducer;
    private final AirtimeFrequencyBandViewTooltipProducer airtimeStatisticsTooltipProducer;
    private final AirtimeUtilizationViewMode airtimeUtilizationViewMode;
    private final AccessPointRepository accessPointRepository;
    private final UUIDProvider<Radio> radioIdManager;

    public AirtimeUtilizationUnitFormat(Map map,
                                        DetailedVisualizationResultInfoModel detailedInfoModel,
                                        AccessPointRepository accessPointRepository,
                                        UUIDProvider<Radio> radioIdManager,
                                        AirtimeUtilizationViewMode airtimeUtilizationViewMode
    ) {
        this.map = map;
        this.detailedInfoModel = detailedInfoModel;
        this.accessPointRepository = accessPointRepository;
        this.radioIdManager = radioIdManager;
        this.airtimeUtilizationViewMode = airtimeUtilizationViewMode;
        // Both producers are created once and reused for every tooltip; their only fields are the
        // constructor arguments passed here.
        this.airtimeUtilizationTooltipProducer =
                new AirtimeUtilizationTooltipProducer(accessPointRepository);
        this.airtimeStatisticsTooltipProducer =
                new AirtimeFrequencyBandViewTooltipProducer(radioIdManager, airtimeUtilizationViewMode);
    }

    @Override
    public String getSuffix() {
        return "";
    }


    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        // A present Optional holding an empty string, rather than Optional.empty(), so an override
        // applies and it is an empty name.
        return Optional.of("");
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> xyPoint, UUID areaId, boolean value) {
        try {
            // The guard avoids building the concatenated trace message when trace logging is off.
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("AirtimeUtilizationUnitFormat.describeDetailed start level:" + level +
                        " point:" + xyPoint);
            }
            // Detailed values are looked up by this map's UUID together with the point's x and y.
            DetailedVisualizationResultInfoModel.DetailedVisualizationValue vis =
                    detailedInfoModel.getDetailedValueFor(map.getId().toUuid(), xyPoint.getX(), xyPoint.getY());

            StringBuilder sb = new StringBuilder();
            if (vis instanceof AirtimeUtilizationDetailedVisualizationValue) {
                AirtimeUtilizationDetailedVisualizationValue airtimeUtilizationDetailedValue =
                        (AirtimeUtilizationDetailedVisualizationValue) vis;
                if (airtimeUtilizationDetailedValue.hasValue()) {

                    // The special key selects the debug tooltip. The debug mode flag decides
                    // whether the debug producers run and whether the regular tables show their
                    // debug columns.
                    boolean debug = LayeredMapTooltipHandler.isTooltipMouseSpecialKeyDown();
                    boolean addDebugValues = LayeredMapTooltipHandler.isTooltipDebugMode();


                    if (!debug) {
                        sb.append(airtimeUtilizationTooltipProducer.create(vis));
                        // hasValue() was checked above, so neither producer takes its
                        // null-returning path here and no null text is appended.
                        String s = airtimeStatisticsTooltipProducer.create(vis, addDebugValues);
                        sb.append(s);
                    } else if (addDebugValues) {
                        // The debug producers are constructed on every call, and their outputs are
                        // separated by line breaks.
                        sb.append(new DebugAirtimeUtilizationTooltipProducer(radioIdManager).create(vis));
                        sb.append("<br/>");
                        sb.append(new DebugCapacityRequirementTooltipProducer().create(vis));
                        sb.append("<br/>");
                        sb.append(new DebugContentionDomainTooltipProducer(radioIdManager, accessPointRepository).create(vis));
                    }
                } else {
                    sb.append(super.describeForTooltipWithFormat(level));
                    return "";
                }
            } else {
                sb.append(super.describeForTooltipWithFormat(level));
                return "";
            }
            return sb.toString();
        } finally {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("AirtimeUtilizationUnitFormat.describeDetailed end");
            }
        }
    }
}
