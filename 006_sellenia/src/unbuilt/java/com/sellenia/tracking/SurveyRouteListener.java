/*
 * Turns signal statistics for one survey into weighted signal states placed on the map and passes
 * them to registered MapEventHandlers. onSignalStatistics finds where the survey route was at the
 * event's summary time and resolves that point to a zone connection, or else a rail position. If
 * the parent is enabled it registers itself with the parent's anchor lookup; otherwise it calls
 * apply at once with weight 1. apply maps each summary to a quantity index within the anchor's
 * group, fills a cell taken from the parent and hands it to every listener through execute.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalValueSummary;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import org.apache.commons.collections.Closure;

/**
 * This class receives the block averages from the 
 * signal statistics collector and decides how signal strengths associated with a block should be
 * distributed to other blocks.
 */
class SurveyRouteListener implements ParameterSetter, Closure {
	
	public SurveyRouteListener(SignalStatisticsCollector parent, long surveyGlobalId) {
		this.parent = parent;
		this.listeners = new ConcurrentlyModifiableCollection();
		
		useMaximum = true;
		
		this.surveyGlobalId = surveyGlobalId;
		// The survey must exist and have a route, since both are dereferenced here.
		SurveyModel model = parent.surveyRegistry.getSurveyByGlobalId(surveyGlobalId);
		surveyLocalId = model.getLocalId();
		routeBrowser = model.getRoute().createBrowser();
		importanceFunction = parent.locators.getRailPositionSource().createImportanceFunction();
		gainFunction = parent.locators.getZoneConnectionSource().createGainFunction();
	}

	long surveyGlobalId;
	short surveyLocalId;
	ConcurrentlyModifiableCollection listeners;
	SurveyRouteBrowser routeBrowser;
	private ImportanceFunction importanceFunction;
	private GainFunction gainFunction;
	private ValuedState currentResult;
	private long summaryTime;
	private SignalStatistics signalStatistics;
	private boolean useMaximum;

	final SignalStatisticsCollector parent;
	
	public void addListener(MapEventHandler handler) {
		listeners.add(handler);
	}
	
	public void removeListener(MapEventHandler handler) {
		listeners.remove(handler);
	}
	
	public boolean hasListeners() {
		return !listeners.isEmpty();
	}
	
	public void onSignalStatistics(SignalStatistics event) {
		// defines how the event should be applied to other places
		signalStatistics = event;
		summaryTime = event.getSummaryTime();
		routeBrowser.moveTo(summaryTime);
		MapPoint point = routeBrowser.getCurrentMapPoint();
		// If the route gives no point at this time, the event is ignored.
		if (point == null) {
			return;
		}
		ZoneConnection conn = parent.locators.getZoneConnectionSource().findZoneConnection(point,  gainFunction);
		// The zone connection is used only when one is found and the gain function is enabled;
		// otherwise the rail position path is tried.
		if (conn != null && gainFunction.isEnabled()) {
			if (parent.enabled) {
				parent.anchorLookup.registerListener(conn, this);
			} else {
				int idx = parent.anchorLookup.indexOf(conn);
				// An anchor that is not found (negative index) drops the event.
				if (idx >= 0) {
					Anchor anc = parent.anchorLookup.anchorAt(idx);
					apply(anc, 1);
				}
			}
		} else {
			RailPosition pos = parent.locators.getRailPositionSource().findRailPosition(point, importanceFunction);
			if (pos != null && importanceFunction.isEnabled()) {
				if (parent.enabled) {
					parent.anchorLookup.registerListener(pos, this);
				} else {
					int anchorIndex = parent.anchorLookup.indexOf(pos);
					if (anchorIndex >= 0) {
						Anchor anc = parent.anchorLookup.anchorAt(anchorIndex);
						apply(anc, 1);
					}
				}
			}
		}
	}

	@Override
	public void apply(Anchor anchor, double amount) {
		int groupIdx = anchor.getId();
		// parent.signalValues is shared and cleared on each call, so one apply must finish before
		// the next starts.
		parent.signalValues.clear();
		double maxSpeed = 0;
		SignalValueSummary[] summaries = signalStatistics.getSignalStrengthSummaries();
		for (int i = 0; i < summaries.length; ++i) {
			QuantityID quantity = null;
			if(summaries[i].hasLogicalSignalSourceId()) {
				long sourceId = summaries[i].getLogicalSignalSourceId();	
				quantity = parent.signalStrengthSupport.getQuantityIdForSource(sourceId);
			} else if(summaries[i].hasPhysicalSignalSourceId()) {
				long srcPhysId = summaries[i].getPhysicalSignalSourceId();
				quantity = parent.signalStrengthSupport.getQuantityByPhysicalSignalSourceId(srcPhysId);
			}
			
			if (quantity == null) {
				continue;
			}
			// A negative index marks a quantity not yet seen in this group. When new quantities
			// are allowed, it takes the next index: a group with 3 quantities gives the new one
			// index 3, and its count becomes 4.
			int quantityIndex = parent.quantityIndexes[groupIdx][quantity.getIdNumber()];
			if (quantityIndex < 0) {
				if (!parent.allowNewQuantities) continue;
				quantityIndex = parent.idCounts[groupIdx]++;
				parent.quantityIds[groupIdx][quantityIndex] = quantity;
				parent.quantityIndexes[groupIdx][quantity.getIdNumber()] = (short) quantityIndex;
			}
			
			float value = useMaximum 
				? summaries[i].getMaximum() 
				: summaries[i].getAverage(); 
			// Speed is the largest scan count among summaries that resolved to a quantity,
			// including those whose value is NaN.
			maxSpeed = Math.max(maxSpeed, summaries[i].getScanCount());
			
			if (!Float.isNaN(value)) {
				parent.signalValues.storeValue(quantityIndex, value, summaries[i].getObservationCount());
			}
		}
		// The cell is chosen by the group's current quantity count, so groups with equal counts
		// reuse the same ValuedState object.
		currentResult = parent.cells[parent.idCounts[groupIdx]];
		currentResult.setGroupIndex(groupIdx);
		currentResult.setTime(summaryTime);
		currentResult.setSurveyLocalId(surveyLocalId);
		currentResult.setWeight((float) amount);
		currentResult.finish();
		currentResult.setSpeed((float) maxSpeed);
		for (int i = 0; i < parent.signalValues.getMarkedCount(); ++i) {
			int index = parent.signalValues.getMarked(i);
			double value = parent.signalValues.getValue(index);
			double belief = parent.signalValues.getBelief(index);
			// Values are narrowed to short, which drops any fraction: -67.8 becomes -67.
			short v = (short) value;
			float c = (float) belief;
			currentResult.setValueAt(index, v, c);
		}
		
		// Each listener receives the same currentResult through execute.
		listeners.forEachElement(this);
	}
	
	public void execute(Object obj) {
		MapEventHandler handler = (MapEventHandler) obj;
		handler.onEvent(currentResult);
	}
}
