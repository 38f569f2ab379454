/*
 * Formats a pass/fail heatmap level and, for the point under the cursor, adds the per-band network
 * health tooltip after the pass/fail line. The four-argument constructor takes the detailed model
 * and the active map from the level-area list and builds a tooltip producer. The two-argument
 * constructor uses the empty model and NullMap and creates no producer.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;

import java.util.UUID;

public class NetworkHealthUnitFormat extends BinaryUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    private final NetworkHealthFrequencyBandViewTooltipProducer tooltipProducer;

    public NetworkHealthUnitFormat(String trueText, String falseText, LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        super(trueText, falseText);
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
        this.tooltipProducer = new NetworkHealthFrequencyBandViewTooltipProducer(radioIdManager);
    }

    public NetworkHealthUnitFormat(String trueText, String falseText) {
        super(trueText, falseText);
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
        this.tooltipProducer = null;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID level2DetailedVisualization) {
        StringBuffer result = new StringBuffer();
        result.append(super.describeForTooltipWithFormat(level));
        DetailedVisualizationValue v = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        if(v == null) {
            return result.toString();
        }
        if(v instanceof NetworkHealthDetailedVisualizationValue) {
            NetworkHealthDetailedVisualizationValue value = (NetworkHealthDetailedVisualizationValue) v;
            // The producer repeats this check and would return an empty string on its own, so the
            // check only saves building the producer's output.
            if(value.hasValue()) {
                result.append(tooltipProducer.create(value));
            }
        }
        return result.toString();
    }
}
