/*
 * Formats a network health heatmap as a pass/fail binary value and, for tooltips, adds per-band
 * health tables for the point under the cursor. The full constructor takes the detail model and
 * map from the level area list and builds a tooltip producer. The two-string constructor uses the
 * empty model, the null map and no producer.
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

/**
 * Creates a tooltip binary with following format:
 * 
 * <pre>
 * [UNITFMT PASS/FAIL HEADER]
 * 
 * [frequency band header]
 * [health table]
 * 
 * [frequency band header]
 * [health table]
 * 
 * </pre>
 */
public class NetworkHealthUnitFormat extends BinaryUnitFormat {
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    private final NetworkHealthFrequencyBandViewTooltipProducer tooltipProducer;

    public NetworkHealthUnitFormat( String trueStr, String falseStr, LevelAreaList levelAreaList,
            final UUIDProvider<Radio> radioIdManager ) {
        super( trueStr, falseStr );

        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
        this.tooltipProducer = new NetworkHealthFrequencyBandViewTooltipProducer( radioIdManager );
    }

    public NetworkHealthUnitFormat( String trueStr, String falseStr ) {
        super( trueStr, falseStr );
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
        this.tooltipProducer = null;
    }

    @Override
    public String describeDetailedByArea( Level level, Point<Double> areaCenter, UUID selectedRadio, boolean isTuxMachine ) {
        // The tooltip starts with the superclass's formatted pass/fail line for the level; the
        // health tables follow when the model holds a health value at this point.
        StringBuffer buffer = new StringBuffer();
        buffer.append( super.describeForTooltipWithFormat( level ) );

        // Looks up the detailed value by the active map's UUID and the area centre's coordinates;
        // a missing value or a value of another kind leaves only the pass/fail line.
        DetailedVisualizationValue value = this.detailedInfoModel.getDetailedValueFor( this.activeMap.getId().toUuid(),
                areaCenter.getX(), areaCenter.getY() );
        if (value != null && value instanceof NetworkHealthDetailedVisualizationValue ) {
            NetworkHealthDetailedVisualizationValue healthInfoModel = (NetworkHealthDetailedVisualizationValue)value;
            // A health value without data appends nothing after the pass/fail line.
            if (healthInfoModel.hasValue()) {
                buffer.append( this.tooltipProducer.create( healthInfoModel ) );
            }
        }

        return buffer.toString();
    }
}
