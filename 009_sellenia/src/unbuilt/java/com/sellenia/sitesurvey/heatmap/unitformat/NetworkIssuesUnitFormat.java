/*
 * Formats a network issues heatmap whose numeric values encode FailReason ordinals, turning them
 * into short or verbose fail reason text. For tooltips it writes a fail reason line followed by
 * per-band health tables. Level descriptions and both level bounds all decode the level's low
 * bound. The no-argument constructor uses the empty model, the null map and no tooltip producer.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;

import java.util.UUID;

/** Creates a tooltip with following format:
 * 
 * <pre>
 * [FAIL REASON HEADER]
 * 
 * [frequency band header]
 * [health table]
 * 
 * [frequency band header]
 * [health table]
 * 
 * </pre>
 */
public class NetworkIssuesUnitFormat extends AbstractUnitFormat {
	private DetailedVisualizationResultInfoModel detailedInfoModel;
	private Map activeMap;
	private NetworkHealthFrequencyBandViewTooltipProducer tooltipProducer;
	
    public NetworkIssuesUnitFormat( LevelAreaList levelAreaList, final UUIDProvider<Radio> radioIdManager ) {
    	this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
    	this.activeMap = levelAreaList.getMap();
    	this.tooltipProducer = new NetworkHealthFrequencyBandViewTooltipProducer( radioIdManager );
	}

	public NetworkIssuesUnitFormat() {
		this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
		this.activeMap = NullMap.INSTANCE;
		this.tooltipProducer = null;
	}

	@Override
	public String describe(Level level) {
		// A level is described by its low bound alone.
		return describe( level.lowBound() );
	}

	@Override
	public String describeDetailedByArea(Level level, Point<Double> areaCenter, UUID selectedRadio, boolean isTuxMachine) {
        StringBuffer buffer = new StringBuffer();
        // The verbose fail reason heads the tooltip; the health tables for the cursor point follow
        // when the model has a health value there.
        String failReason = describeVerbosely( level );
        
        buffer.append( super.formatValueLineForTooltip( failReason ) );
        
        DetailedVisualizationValue value = this.detailedInfoModel.getDetailedValueFor( this.activeMap.getId().toUuid(), areaCenter.getX(), areaCenter.getY() );
        if (value != null && value instanceof NetworkHealthDetailedVisualizationValue ) {
        	NetworkHealthDetailedVisualizationValue healthInfoModel = (NetworkHealthDetailedVisualizationValue) value;
        	if( healthInfoModel.hasValue() ) {
        		buffer.append( this.tooltipProducer.create( healthInfoModel ) );
        	}
        }
        
        return buffer.toString();
	}

	@Override
	public String describe(double value) {
		return FailReasonDescription.shortDescFor( getFailReasonFor(value) );
	}

	/**
	 * Decodes a value by exact match against FailReason ordinals: 2.0 gives the reason with
	 * ordinal 2, while 2.5, a negative value, or a value past the last ordinal matches nothing and
	 * gives FailReason.NULL. The first match ends the scan.
	 */
	public FailReason getFailReasonFor(double value) {
		FailReason validResult = FailReason.NULL;
		
		for( FailReason reason : FailReason.values() ) {
			if( value == reason.ordinal() ) {
				validResult = reason;
				break;
			}
		}
		
		return validResult;
	}

	@Override
	public String describeLowerBound(Level level) {
		return describe( level );
	}

	@Override
	public String describeUpperBound( Level level ) {
		return describe( level );
	}

	@Override
	public String describeVerbosely( Level level ) {
		return FailReasonDescription.verboseDescFor( getFailReasonFor( level.lowBound() ) );
	}

	@Override
	public String getSuffix() {
		return "";
	}
}
